// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public record DialogInput(String key, Component label) {
    public static DialogInput text(String key, Component label) { return new DialogInput(key, label); }
    public DialogInput build() { return this; }
}
