/*
 * Shows a two-entry chat menu from a layout and reports taps to a single listener as an index: 0
 * for the images entry, 1 for the photo entry. The entries are looked up and given click handlers
 * in onViewCreated. onViewClick matches the tapped view and forwards its index, and nothing is
 * reported while no listener is set.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivinex.wifiplus.R;

public class ChatMenuFragment extends BaseFragment
{
    // Members
    private LinearLayout imagesView;
    private LinearLayout photoView;
    /**
     * Single receiver of the option index; while it is null, taps are ignored.
     */
    private ChatMenuListener listener;

    private void notifyListener(int menuOption)
    {
        // Check
        if (listener != null)
        {
            // Notify
            listener.onMenuOptionSelected(menuOption);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate
        return View.inflate(getActivity(), R.layout.chat_item_menu, null);
    }

    /**
     * The fragment registers itself as click listener for both entries, so it must be a
     * View.OnClickListener through its base class.
     */
    @Override
    protected void onViewCreated(View view)
    {
        super.onViewCreated(view);

        // Set
        this.imagesView = (LinearLayout) view.findViewById(R.id.chat_menu_images);
        this.photoView = (LinearLayout) view.findViewById(R.id.chat_menu_photo);

        // Set
        imagesView.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    public void setListener(ChatMenuListener listener)
    {
        // Set
        this.listener = listener;
    }

    /**
     * Views are compared by identity, so only the two stored entries produce an index; super runs
     * first for every click.
     */
    @Override
    protected void onViewClick(View v)
    {
        super.onViewClick(v);

        // Check
        if (v == imagesView)
        {
            // Notify
            notifyListener(0);
        }
        else if (v == photoView)
        {
            // Notify
            notifyListener(1);
        }
    }
}
