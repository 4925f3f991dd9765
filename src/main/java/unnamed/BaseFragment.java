package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the small support fragments: a subclass builds its view in createView, finds its views
 * in onViewCreated(View) and gets the clicks of the views it gives this fragment as listener in
 * onViewClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);
		onViewCreated(view);
		return view;
	}

	protected void onViewCreated(View view) {
	}

	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	protected void onViewClick(View v) {
	}
}
