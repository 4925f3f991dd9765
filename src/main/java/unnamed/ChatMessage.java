package unnamed;

/**
 * One message of the feedback chat: the text this user sent (or an image, see ChatImage) and when.
 */
public class ChatMessage {

	public final String content;
	public final String time;
	public final ChatImage image;

	public ChatMessage(String content, String time) {
		this.content = content;
		this.time = time;
		this.image = ChatImage.isImageContent(content) ? ChatImage.fromContent(content) : null;
	}
}
