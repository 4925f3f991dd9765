package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One fragment per channel, chosen by the channel's type.
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {

	private List<RankedRecord> channels;

	public ChannelPagerAdapter(FragmentManager fragmentManager, List<RankedRecord> channels) {
		super(fragmentManager);

		this.channels = channels;
	}

	@Override
	public int getCount() {
		return null == this.channels ? 0 : this.channels.size();
	}

	@Override
	public Fragment getItem(int position) {
		RankedRecord channelInfo = this.channels.get(position);

		// The four known types use their own factories. Any other type goes to the generic factory
		// with the channel's url. The type must not be null, because equals is called on it.
		return channelInfo.getType().equals("news") ? NewsFragmentFactory.create(channelInfo.getId() + "")
				: channelInfo.getType().equals("video") ? VideoFragmentFactory.create(channelInfo.getId() + "")
				: channelInfo.getType().equals("joke") ? JokeFragmentFactory.create(channelInfo.getId() + "")
				: channelInfo.getType().equals("photo") ? PhotoFragmentFactory.create(channelInfo.getId() + "")
				: GenericFragmentFactory.create(channelInfo.getUrl(), channelInfo.getId() + "");
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = this.channels.get(position).getTitle();

		// A null title shows as an empty tab label.
		return null == title ? "" : title;
	}
}
