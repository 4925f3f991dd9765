/*
 * Callbacks for chat menu options, messages, images, message actions and items by id.
 */
package unnamed;

public interface ChatMenuListener
{
    public void onMenuOptionSelected(int menuOption);

    public void onMessageSelected(ChatMessage message);

    public void onImageSelected(ChatImage image);

    public void onMessageAction(ChatMessage action);

    public void onItemSelected(String itemId);
}
