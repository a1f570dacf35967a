// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package io.papermc.paper.dialog;

/** What the player entered in the dialog's inputs when a button was pressed. */
public interface DialogResponseView {
    String getText(String key);
}
