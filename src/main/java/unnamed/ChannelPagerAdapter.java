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
		// with the channel's extra. The type must not be null, because equals is called on it.
		return channelInfo.getTitle().equals("news") ? NewsFragmentFactory.create(channelInfo.getCode() + "")
				: channelInfo.getTitle().equals("video") ? VideoFragmentFactory.create(channelInfo.getCode() + "")
				: channelInfo.getTitle().equals("joke") ? JokeFragmentFactory.create(channelInfo.getCode() + "")
				: channelInfo.getTitle().equals("photo") ? PhotoFragmentFactory.create(channelInfo.getCode() + "")
				: GenericFragmentFactory.create(channelInfo.getSubtitle(), channelInfo.getCode() + "");
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = this.channels.get(position).getDescription();

		// A null title shows as an empty tab label.
		return null == title ? "" : title;
	}
}
