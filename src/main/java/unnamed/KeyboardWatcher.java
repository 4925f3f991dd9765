/*
 * Detects the soft keyboard opening and closing by comparing the root view's height with the
 * window's visible frame on every global layout. The constructor registers the watcher with the
 * view tree observer at once. The keyboardShown flag tracks the current state, so listeners hear
 * only transitions and not every layout pass. A difference above 100 px counts as shown and below
 * 100 as hidden, and shown carries the difference as the keyboard height.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener
{
    // Members
    private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();
    private final View rootView;
    /**
     * Last known state; only changes to it are reported, so repeated layouts with the keyboard
     * still open send nothing.
     */
    private boolean keyboardShown;
    private int keyboardHeight;

    private void notifyKeyboardHidden()
    {

        // Check
        for (KeyboardListener listener : listeners)
        {
            // Check
            if (listener != null)
            {
                // Notify
                listener.onKeyboardHidden();
            }
        }
    }

    /**
     * The height is stored before listeners run, so keyboardHeight always holds the last height
     * that was reported.
     */
    private void notifyKeyboardShown(int height)
    {

        // Set
        keyboardHeight = height;

        // Check
        for (KeyboardListener listener : listeners)
        {
            // Check
            if (listener != null)
            {
                // Notify
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    public KeyboardWatcher(View rootView)
    {
        // Call
        this(rootView, false);
    }

    /**
     * Passing true suits a screen that opens with the keyboard up, so the first layout does not
     * report it as newly shown. There is no way to remove the watcher or a listener.
     */
    public KeyboardWatcher(View rootView, boolean keyboardShown)
    {

        // Construct
        this.rootView = rootView;
        this.keyboardShown = keyboardShown;

        // Attach
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardListener listener)
    {
        // Add
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout()
    {
        // Prepare
        Rect rect = new Rect();

        // Get visible display frame
        rootView.getWindowVisibleDisplayFrame(rect);

        // Get rootview
        View rv = rootView.getRootView();
        int rootHeight = rv.getHeight();
        int displayHeight = rect.bottom - rect.top;
        // Example: a 1920 px root with a visible frame from 0 to 1100 gives a diff of 820, which
        // is above 100 and reports shown with height 820. A later full frame gives 0 and reports
        // hidden, while a diff of exactly 100 changes nothing.
        int diff = rootHeight - displayHeight;

        // Check
        if (!keyboardShown && diff > 100)
        {
            // Set
            keyboardShown = true;

            // Notify
            notifyKeyboardShown(diff);
        }
        else if (keyboardShown && diff < 100)
        {
            // Set
            keyboardShown = false;

            // Notify
            notifyKeyboardHidden();
        }
    }

    public interface KeyboardListener
    {
        public void onKeyboardHidden();

        public void onKeyboardShown(int keyboardHeight);
    }
}
