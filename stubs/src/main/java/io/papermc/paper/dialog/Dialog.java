// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;

public record Dialog(DialogBase base, DialogType type) implements DialogLike {

    public static Dialog create(Consumer<Builder> value) {
        Builder builder = new Builder();
        value.accept(builder);
        return new Dialog(builder.base, builder.type);
    }

    public static final class Builder {
        private DialogBase base;
        private DialogType type;

        /**
         * Returns this same builder, so earlier values stay, whereas Paper's empty() hands out a
         * fresh builder.
         */
        public Builder empty() { return this; }
        public Builder base(DialogBase base) { this.base = base; return this; }
        public Builder type(DialogType type) { this.type = type; return this; }
    }
}
