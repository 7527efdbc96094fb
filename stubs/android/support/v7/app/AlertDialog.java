// Stand-in for the support library's AlertDialog, with the Builder members under the short names
// the app calls; each hands on to the platform android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {

    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Title. */
        public Builder a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** Positive button. */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** Positive button. */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Message. */
        public Builder b(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        /** Negative button. */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** Content view. */
        public Builder b(View view) {
            builder.setView(view);
            return this;
        }

        /** Shows the dialog. */
        public android.app.AlertDialog c() {
            return builder.show();
        }
    }
}
