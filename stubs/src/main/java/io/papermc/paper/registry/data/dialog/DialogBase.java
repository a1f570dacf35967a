// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

/** Built in place: each builder call sets a field and build() returns the same object. */
public final class DialogBase {
    private final Component title;
    private List<? extends DialogBody> body = List.of();
    private List<? extends DialogInput> inputs = List.of();

    private DialogBase(Component title) {
        this.title = title;
    }

    public static DialogBase builder(Component title) { return new DialogBase(title); }
    public DialogBase body(List<? extends DialogBody> body) { this.body = body; return this; }
    public DialogBase inputs(List<? extends DialogInput> inputs) { this.inputs = inputs; return this; }
    public DialogBase canCloseWithEscape(boolean canCloseWithEscape) { return this; }
    public DialogBase build() { return this; }

    public Component title() { return title; }
    public List<? extends DialogBody> body() { return body; }
    public List<? extends DialogInput> inputs() { return inputs; }
}
