/*
 * Mutable data holder for one news entry; every field is public.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 新闻数据结构
 */
public class NewsItem {
	public long publishTime;
	// 新闻标题
	public String title;
	public Bitmap image;
	public String imageUrl;
	public String url;
	public int type;
}
