// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

/** The buttons in the order they are shown; a confirmation shows yes, then no. */
public record DialogType(List<ActionButton> buttons) {
    public static DialogType multiAction(List<ActionButton> buttons) { return new DialogType(buttons); }
    public static DialogType confirmation(ActionButton yes, ActionButton no) { return new DialogType(List.of(yes, no)); }
    public DialogType columns(int columns) { return this; }
    public DialogType build() { return this; }
}
