/*
 * Keeps one process-wide list of live BaseDialog instances and builds, reuses, shows, hides and
 * closes dialogs against it, with the last element treated as the current, top-most dialog.
 * Dialogs enter and leave the list through addDialog and removeDialog. The obtain methods only
 * look the list up and move a reused entry to the end; a freshly built dialog is not added by
 * them. New dialogs are made by reflection through a public constructor whose first parameter is
 * the Activity. Every method that touches the list locks on the DialogManager class, so list
 * changes from different threads do not interleave.
 */
package com.nd.overseas.dialog;

import android.app.Activity;
import android.util.Log;

import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.LoadingDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public final class DialogManager {
    private static String tag = "b";
    /**
     * Ordered oldest to newest, and the end of the list is the current dialog. Entries may be
     * null: clearDialogs removes them, and the other loops skip them.
     */
    private static ArrayList<BaseDialog> dialogs = new ArrayList<>();

    /**
     * The same dialog can be added twice, because nothing here checks for duplicates.
     */
    public static synchronized void addDialog(BaseDialog baseDialog) {
        Log.d(tag, "add->" + baseDialog.toString());
        dialogs.add(baseDialog);
        Log.d(tag, "dialog pool size:" + dialogs.size());
    }

    public static synchronized void removeDialog(BaseDialog baseDialog) {
        Log.d(tag, "remove->" + baseDialog.toString());
        // ArrayList.remove(Object) removes only the first equal entry, so a dialog that was added
        // twice keeps one copy.
        if (dialogs.contains(baseDialog)) {
            dialogs.remove(baseDialog);
        }
        Log.d(tag, "dialog pool size:" + dialogs.size());
    }

    /**
     * 清除所有正在显示的dialog
     */
    public static void clearDialogs() {
        synchronized (DialogManager.class) {
            Log.d(tag, "clear->" + dialogs.size());
            BaseDialog baseDialog;
            if (dialogs != null && dialogs.size() > 0) {
                // Walks from the end, so removing a null at index i leaves the indices still to
                // visit unchanged. Non-null dialogs are only asked to close here; this loop does
                // not remove them itself.
                for (int i = dialogs.size() - 1; i >= 0; --i) {
                    baseDialog = dialogs.get(i);
                    if (baseDialog != null) {
                        baseDialog.closeDialog();
                    } else {
                        dialogs.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 关闭指定Activity中所有的Dialog
     */
    public static synchronized void closeDialogsOf(Activity context) {
        // A null Activity would match every dialog whose activity context is null, so it is
        // rejected up front.
        if (context == null) {
            return;
        }
        BaseDialog baseDialog;
        try {
            if (dialogs != null && dialogs.size() > 0) {
                for (int i = dialogs.size() - 1; i >= 0; --i) {
                    baseDialog = dialogs.get(i);
                    // Matches by reference, so only dialogs built for this exact Activity instance
                    // are closed. Any exception thrown while closing is swallowed and ends the
                    // loop.
                    if (baseDialog != null && baseDialog.getActivityContext() == context) {
                        baseDialog.closeDialog();
                    }
                }
            }
        } catch (Exception ignore) {}
    }

    /**
     * 关闭当前Dialog，并重新显示上一个Dialog
     */
    public static synchronized BaseDialog showPrevious() {
        if (dialogs != null && dialogs.size() > 0) {
            // Closes the top dialog, then re-reads the size because closing may have taken it out
            // of the list. The new last entry is shown again and returned, or null is returned
            // when none is left.
            dialogs.get(dialogs.size() - 1).closeDialog();
            if (dialogs.size() > 0) {
                BaseDialog baseDialog = dialogs.get(dialogs.size() - 1);
                if (baseDialog != null) {
                    baseDialog.show();
                    return baseDialog;
                }
            }
        }

        return null;
    }

    /**
     * 获取LoadingDialog并显示
     */
    public static synchronized void showLoading(Activity context) {
        // Goes through the no-argument path, so an existing LoadingDialog for this Activity is
        // reused and moved to the top instead of a second one being made.
        showDialog(LoadingDialog.class, context);
    }

    /**
     * 获取LoadingDialog并关闭
     */
    public static void closeLoading() {
        synchronized (DialogManager.class) {
            if (dialogs != null && dialogs.size() > 0) {
                // Closes only the first LoadingDialog in list order, which is the oldest one, and
                // then stops.
                for (BaseDialog baseDialog : dialogs) {
                    if (baseDialog != null && baseDialog.getClass() == LoadingDialog.class) {
                        baseDialog.closeDialog();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 获取无参Dialog
     */
    public static BaseDialog obtainDialog(Class<?> clazz, Activity context) {
        synchronized (DialogManager.class) {
            if (dialogs != null && dialogs.size() > 0) {
                // A copy, as closing another Activity's dialog takes it out of the list.
                for (BaseDialog baseDialog : new ArrayList<>(dialogs)) {
                    // getClass() == clazz matches the exact class only, so subclasses are not
                    // reused. A match bound to another Activity is closed. A match bound to this
                    // Activity is moved to the end, becomes the current dialog, and is returned as
                    // is.
                    if (baseDialog != null && baseDialog.getClass() == clazz) {
                        if (baseDialog.getActivityContext() != context) {
                            baseDialog.closeDialog();
                        } else {
                            dialogs.remove(baseDialog);
                            dialogs.add(baseDialog);
                            return baseDialog;
                        }
                    }
                }
            }

            try {
                // Needs a public constructor taking exactly (Activity). Any reflection failure is
                // printed and null is returned, which showDialog treats as nothing to show.
                Constructor constructor = clazz.getConstructor(Activity.class);
                constructor.setAccessible(true);
                BaseDialog dialog = (BaseDialog) constructor.newInstance(context);
                constructor.setAccessible(false);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 显示无参Dialog
     */
    public static synchronized void showDialog(Class clazz, Activity context) {
        BaseDialog dialog = obtainDialog(clazz, context);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 获取有参Dialog
     */
    public static BaseDialog obtainDialog(Class<?> dialogClazz,
                                          Activity context,
                                          Class[] paramTypes,
                                          Object[] params) {
        synchronized (DialogManager.class) {
            if (dialogs != null && dialogs.size() > 0) {    //如果已经存在该Dialog，则复用
                // A copy, as closing another Activity's dialog takes it out of the list.
                for (BaseDialog baseDialog : new ArrayList<>(dialogs)) {
                    // Same reuse rule as the no-argument overload. A reused dialog keeps the
                    // values it was constructed with, and params are ignored.
                    if (baseDialog != null && baseDialog.getClass() == dialogClazz) {
                        if (baseDialog.getActivityContext() != context) {
                            baseDialog.closeDialog();
                        } else {
                            dialogs.remove(baseDialog);
                            dialogs.add(baseDialog);
                            return baseDialog;
                        }
                    }
                }
            }

            // Checked only when a new dialog must be built, so a call with mismatched arrays can
            // still succeed while a matching dialog exists.
            if (paramTypes.length != params.length) {
                throw new RuntimeException("参数错误:长度不一致");
            }

            try {
                // Prepends Activity to the types and the context to the values. Example:
                // paramTypes {NdCallbackListener.class} becomes {Activity.class,
                // NdCallbackListener.class}, and params {listener} becomes {context, listener}.
                // getConstructor needs the exact declared types, so a primitive parameter must be
                // given as boolean.class, not Boolean.class.
                Class[] paramTypes_ = new Class[paramTypes.length + 1];
                paramTypes_[0] = Activity.class;
                System.arraycopy(paramTypes, 0, paramTypes_, 1, paramTypes.length);
                Constructor constructor = dialogClazz.getConstructor(paramTypes_);
                constructor.setAccessible(true);

                Object[] params_ = new Object[params.length + 1];
                params_[0] = context;
                System.arraycopy(params, 0, params_, 1, params.length);

                BaseDialog dialog = (BaseDialog) constructor.newInstance(params_);
                constructor.setAccessible(false);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 显示有参Dialog
     */
    public static synchronized BaseDialog showDialog(Class dialogClazz,
                                                     Activity context,
                                                     Class[] paramTypes,
                                                     Object[] params) {
        // Returns the shown dialog, or null when it could not be built.
        BaseDialog dialog = obtainDialog(dialogClazz, context, paramTypes, params);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 隐藏上一个Dialog，并显示Dialog
     */
    public static synchronized BaseDialog showExclusiveDialog(Class dialogClazz,
                                                              Activity context,
                                                              boolean isHide,
                                                              Class[] paramTypes,
                                                              Object[] params) {

        // Reads the top before obtainDialog runs, because obtaining may move a reused dialog to
        // the end and change which dialog is current.
        BaseDialog current = getCurrentDialog();
        // A loading dialog on top is left visible. Any other top dialog is hidden, not closed,
        // when isHide is true.
        if (isHide && current != null && !(current instanceof LoadingDialog)) {    //如果启用隐藏机制，且Dialog不为空，则隐藏该Dialog
            current.hide();
        }

        BaseDialog dialog = obtainDialog(dialogClazz, context, paramTypes, params);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 获取当前Dialog
     */
    public static synchronized BaseDialog getCurrentDialog() {
        Log.d(tag, "DialogManager->getCurrent");
        // Null for an empty list; otherwise the most recently added or reused dialog.
        return dialogs == null || dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

}
