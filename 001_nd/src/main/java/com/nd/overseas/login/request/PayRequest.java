/*
 * Places a payment order. requestPay stores the pay info, channel and package name, and send reads
 * them back through getParams into the request body. On success the listener receives the reply's
 * TranResult string as its entity.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class PayRequest extends BaseApiRequest<String> {

	private String channel;
	private String packageName;
	/**
	 * Must be set before send, because getParams dereferences it.
	 */
	private NdPayInfo payInfo;
	
	public PayRequest(Context context, NdCallbackListener<String> listener) {
		super(context,listener);
	}
	
	public int requestPay(NdPayInfo payInfo, String channel,
			String packageName) {
		this.payInfo = payInfo;
		this.channel = channel;
		this.packageName = packageName;
		return send();
	}
	
	@Override
	protected boolean parseResponse(ApiResponse response) {
		// Called only for reply code 0, so 0 is passed directly.
		deliverResult(response, 0, 
				response.getString("TranResult"));
		return true;
	}

	@Override
	protected HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CooOrderSerial", payInfo.getCooOrderSerial());
		params.put("Channel", channel);
		params.put("ProductId", payInfo.getProductId());
		params.put("ProductName", payInfo.getProductName());
		// Numeric values are sent as their String.valueOf text.
		params.put("ProductPrice",
				String.valueOf(payInfo.getProductPrice()));
		params.put("ProductOrginalPrice",
				String.valueOf(payInfo.getProductOrginalPrice()));
		params.put("ProductCount",
				String.valueOf(payInfo.getProductCount()));
		params.put("PayDescription", payInfo.getPayDescription());
		params.put("PackageName", packageName);
		params.put("Currency", payInfo.getCurrency());
		params.put("ServerId", payInfo.getServerId());
		params.put("RoleId", payInfo.getRoleId());
		params.put("CustomData", payInfo.getCustomData());
		params.put("Extra", buildExtra(payInfo));
		return params;
	}
	
	/**
	 * A null pay info gives "{}". Otherwise the notify URL, SDK level and device model are
	 * serialised, and a put that fails keeps the fields already added.
	 */
	private String buildExtra(NdPayInfo payInfo) {
		String info = "{}";
		if (payInfo != null) {
			JSONObject object = new JSONObject();
			try {
				object.put("NotifyUrl", payInfo.getNotifyUrl());
				object.put("OsVersion", android.os.Build.VERSION.SDK_INT);
				object.put("MobileModel", android.os.Build.MODEL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			info = object.toString();
		}
		return info;
	}

	@Override
	protected short getCommand() {
		return 10005;
	}

	@Override
	protected int getRequestType() {
		return 1;
	}
}
