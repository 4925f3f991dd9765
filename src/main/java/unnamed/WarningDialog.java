package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog in the theme given; its caller sets the content view and wires its buttons.
 */
public class WarningDialog extends Dialog {

    public WarningDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
