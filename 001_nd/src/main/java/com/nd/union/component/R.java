package com.nd.union.component;

public final class R {
    private R() {
    }

    public final static class drawable {
        public static final int nd_union_dialog_loading = 2131165418;
        public static final int nd_union_loading_bg = 2131165419;

        private drawable() {
        }
    }

    public final static class id {
        public static final int dialog_loading_view = 2131230842;
        public static final int nd_union_text = 2131230980;
        public static final int progressBar1 = 2131231005;

        private id() {
        }
    }

    public final static class layout {
        public static final int nd_union_dialog_loading = 2131427404;

        private layout() {
        }
    }

    public final static class mipmap {
        public static final int ni_union_dialog_loading_img = 2131492867;

        private mipmap() {
        }
    }

    public final static class string {
        public static final int app_name = 2131623963;
        public static final int nd_union_error_account_id_incorrect = 2131624202;
        public static final int nd_union_error_create_order = 2131624203;
        public static final int nd_union_error_pay_fail = 2131624204;

        private string() {
        }
    }

    public final static class style {
        public static final int nd_union_dialog_style = 2131689992;

        private style() {
        }
    }
}
