/*
 * Presents the homes feature as native Paper dialogs: a grid of home slots, a create form, a
 * per-home details menu, rename and delete prompts, an icon picker and an admin player picker.
 * Each dialog is built fresh on every open. All buttons but the locked-slot one schedule their
 * follow-up on the server thread through the Bukkit scheduler. Changes go through the home
 * service's futures, and each result is handled in a second scheduled task before the next dialog
 * is shown: click, scheduled service call, scheduled reply, reopened dialog. The target UUID
 * passed between methods decides whose homes are listed, so an admin can browse another player's
 * homes with the same screens. The only state shared between calls is the sorted list of item
 * materials built in the constructor.
 */
package com.calrodor.homes.ui.dialog;

import com.calrodor.homes.HomesPlugin;
import com.calrodor.homes.model.Home;
import com.calrodor.homes.model.HomeLimit;
import com.calrodor.homes.service.HomeService;
import com.calrodor.homes.ui.HomeUI;
import com.calrodor.homes.ui.inventory.LegacyInventoryUI;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Implements the HomeUI entry points with dialogs and adds public "For" variants that take an
 * explicit target UUID, so the same screens serve both a player's own homes and an admin viewing
 * someone else's.
 */
public class NativeDialogUI implements HomeUI {
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final HomesPlugin plugin;
    private final LegacyInventoryUI fallbackUI;

    /**
     * Every selectable item material, in display-name order; it is built once and only read by the
     * icon selector, which copies or filters it per call.
     */
    private final List<Material> allItemMaterials;

    public NativeDialogUI(HomesPlugin plugin, LegacyInventoryUI fallbackUI) {
        this.plugin = plugin;
        this.fallbackUI = fallbackUI;
        
        // Air and legacy materials are left out, so only current, real items can become home
        // icons.
        List<Material> items = new ArrayList<>();
        for (Material m : Material.values()) {
            if (m.isItem() && !m.isAir() && !m.isLegacy()) {
                items.add(m);
            }
        }
        // Sorting uses the formatted display name, case-insensitively, so the picker's order
        // matches the labels the player reads rather than the raw enum names.
        items.sort(Comparator.comparing((Material m) -> formatMaterialName(m), String.CASE_INSENSITIVE_ORDER));
        // The list is wrapped read-only because every icon selector call reads it directly.
        this.allItemMaterials = Collections.unmodifiableList(items);
    }

    /**
     * Turns an enum constant into a display label by lower-casing it, splitting on underscores and
     * capitalising each word; for example RED_BED becomes "red_bed", then ["red", "bed"], then
     * "Red Bed".
     */
    public static String formatMaterialName(Material mat) {
        // A null material is labelled "Bed" instead of throwing.
        if (mat == null) return "Bed";
        String[] parts = mat.name().toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Doubled, leading or trailing underscores produce empty parts, which are skipped so
            // they add no stray spaces or out-of-range charAt calls.
            if (part.isEmpty()) continue;
            sb.append(Character.toUpperCase(part.charAt(0)))
              .append(part.substring(1))
              .append(" ");
        }
        // Each word is followed by a space, so the last one is trimmed off here.
        return sb.toString().trim();
    }

    @Override
    public void openMainHomes(Player player, int page, String filter) {
        // The viewer is also the target, so the viewer's own list opens with slot creation
        // enabled.
        openMainHomesFor(player, player.getUniqueId());
    }

    public void openMainHomesFor(Player viewer, UUID targetUuid) {
        plugin.getLogger().info("[UI] opened DIALOG homes-list for " + viewer.getName());
        // Viewing one's own homes is what allows the "New Home" buttons; an admin looking at
        // another player only sees homes and locked slots.
        boolean isSelf = viewer.getUniqueId().equals(targetUuid);
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
        // A player the server has never named falls back to the raw UUID string in the title.
        String targetName = target.getName() != null ? target.getName() : targetUuid.toString();

        List<Home> homes = plugin.getHomeService().getCachedHomes(targetUuid);
        // The online Player overload is used for the viewer's own limit, and the UUID overload for
        // anyone else, since the target may be offline.
        HomeLimit limit = isSelf 
                ? plugin.getLimitService().getHomeLimit(viewer, homes.size())
                : plugin.getLimitService().getHomeLimit(targetUuid, homes.size());
        
        // The hard cap fixes how many buttons the grid has, whatever the player's own limit is;
        // only homes at indexes below it get a button.
        int hardCap = plugin.getLimitService().getHardCap();
        int effectiveLimit = limit.getEffectiveLimit();

        List<ActionButton> buttons = new ArrayList<>();
        ClickCallback.Options callbackOptions = ClickCallback.Options.builder().build();

        // Each index becomes a home, a free slot or a locked slot. With a hard cap of 6, 2 homes,
        // an effective limit of 4 and the viewer as owner, that gives 2 home buttons, 2 "New Home"
        // buttons and 2 locked ones; for an admin viewer the last 4 are all locked.
        for (int i = 0; i < hardCap; i++) {
            if (i < homes.size()) {
                Home home = homes.get(i);
                ActionButton homeButton = ActionButton.create(
                        Component.text(home.getName(), NamedTextColor.WHITE),
                        Component.text("Click to view details for " + home.getName()),
                        100,
                        DialogAction.customClick((view, audience) -> {
                            if (audience instanceof Player p) {
                                // The captured Home object is passed on as it is, so the details
                                // dialog shows this instance, not a fresh lookup.
                                Bukkit.getScheduler().runTask(plugin, () -> openHomeDetailsFor(p, targetUuid, home));
                            }
                        }, callbackOptions)
                );
                buttons.add(homeButton);
            } else if (i < effectiveLimit && isSelf) {
                // A free slot below the effective limit offers creation; it is only reached when
                // the viewer owns the list.
                ActionButton newHomeBtn = ActionButton.create(
                        Component.text("New Home", NamedTextColor.WHITE),
                        Component.text("Click to create a new home"),
                        100,
                        DialogAction.customClick((view, audience) -> {
                            if (audience instanceof Player p) {
                                Bukkit.getScheduler().runTask(plugin, () -> openCreateHomeDialog(p, targetUuid));
                            }
                        }, callbackOptions)
                );
                buttons.add(newHomeBtn);
            } else {
                // Slots at or past the effective limit, and every free slot when another player's
                // list is viewed, just answer with a chat message and reopen nothing.
                ActionButton lockedSlotBtn = ActionButton.create(
                        Component.text("Locked", NamedTextColor.GRAY),
                        Component.text("Slot locked"),
                        100,
                        DialogAction.customClick((view, audience) -> {
                            if (audience instanceof Player p) {
                                p.sendMessage(plugin.getConfigManager().getRawMessage("<gray>This home slot is locked.</gray>"));
                            }
                        }, callbackOptions)
                );
                buttons.add(lockedSlotBtn);
            }
        }

        Component title = isSelf ? Component.text("Homes", NamedTextColor.WHITE) : Component.text(targetName + "'s Homes", NamedTextColor.WHITE);
        // The body shows the first home's icon, or a white bed when the list is empty.
        Material topMat = !homes.isEmpty() ? homes.get(0).getIconMaterial() : Material.WHITE_BED;

        // Six columns with a hard cap of 6 put all slots in one row; larger caps wrap into further
        // rows.
        Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(title)
                        .body(List.of(DialogBody.item(new ItemStack(topMat)).build()))
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons)
                        .columns(6)
                        .build())
        );

        viewer.showDialog(dialog);
    }

    public void openCreateHomeDialog(Player player, UUID targetUuid) {
        ClickCallback.Options callbackOptions = ClickCallback.Options.builder().build();
        List<ActionButton> buttons = new ArrayList<>();

        ActionButton createBtn = ActionButton.create(
                Component.text("Create Home", NamedTextColor.WHITE),
                Component.text("Set home at your current location"),
                100,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        // The view can be null, so a missing input is treated the same as an empty
                        // one.
                        String typedName = view != null ? view.getText("create_name") : null;
                        // A blank name falls back to "home"; otherwise the typed text is passed
                        // through the service's sanitizer before use, and that sanitized name is
                        // also what the messages show.
                        String homeName = (typedName == null || typedName.isBlank()) ? "home" : HomeService.sanitizeName(typedName);

                        // setHome runs on the server thread, and its future's result is handled in
                        // another scheduled task, because the future may complete elsewhere.
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            plugin.getHomeService().setHome(p, homeName).thenAccept(res -> {
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    // Any status other than VALID is reported with the same
                                    // invalid-name message, whatever the actual cause was.
                                    if (res.status() == HomeService.ValidationResult.VALID) {
                                        p.sendMessage(plugin.getConfigManager().getMessage("home-created", Placeholder.unparsed("name", homeName)));
                                        // Any failure while playing the sound is swallowed so the
                                        // list still reopens below.
                                        try { p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f); } catch (Throwable ignored) {}
                                    } else {
                                        p.sendMessage(plugin.getConfigManager().getMessage("invalid-name"));
                                    }
                                    // The list is reopened on both success and failure, so the
                                    // player sees the updated slots or can try again.
                                    openMainHomesFor(p, targetUuid);
                                });
                            });
                        });
                    }
                }, callbackOptions)
        );
        buttons.add(createBtn);

        ActionButton cancelBtn = ActionButton.create(
                Component.text("Cancel", NamedTextColor.WHITE),
                Component.text("Cancel"),
                100,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        // Cancel returns to the list without creating anything.
                        Bukkit.getScheduler().runTask(plugin, () -> openMainHomesFor(p, targetUuid));
                    }
                }, callbackOptions)
        );
        buttons.add(cancelBtn);

        // The id "create_name" must match the key read in the create callback, or the typed name
        // is lost and "home" is used.
        List<DialogInput> inputs = List.of(
                DialogInput.text("create_name", Component.text("Home Name:")).build()
        );

        Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(Component.text("Create New Home", NamedTextColor.WHITE))
                        .inputs(inputs)
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons)
                        .columns(2)
                        .build())
        );

        player.showDialog(dialog);
    }

    @Override
    public void openHomeDetails(Player player, Home home) {
        openHomeDetailsFor(player, player.getUniqueId(), home);
    }

    public void openHomeDetailsFor(Player viewer, UUID targetUuid, Home home) {
        ClickCallback.Options callbackOptions = ClickCallback.Options.builder().build();
        List<ActionButton> buttons = new ArrayList<>();

        ActionButton tpButton = ActionButton.create(
                Component.text("Teleport", NamedTextColor.WHITE),
                Component.text("Teleport to " + home.getName()),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        // Teleporting is left to the teleport service, which receives the captured
                        // Home; this dialog reopens nothing afterwards.
                        Bukkit.getScheduler().runTask(plugin, () -> plugin.getTeleportService().teleport(p, home));
                    }
                }, callbackOptions)
        );
        buttons.add(tpButton);

        ActionButton iconButton = ActionButton.create(
                Component.text("Change Icon", NamedTextColor.WHITE),
                Component.text("Choose a new item icon for " + home.getName()),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        // The selector always starts unfiltered, at page 0.
                        Bukkit.getScheduler().runTask(plugin, () -> openIconSelector(p, home, 0, null));
                    }
                }, callbackOptions)
        );
        buttons.add(iconButton);

        ActionButton renameButton = ActionButton.create(
                Component.text("Rename", NamedTextColor.WHITE),
                Component.text("Rename " + home.getName()),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        Bukkit.getScheduler().runTask(plugin, () -> openRenameDialog(p, targetUuid, home));
                    }
                }, callbackOptions)
        );
        buttons.add(renameButton);

        ActionButton deleteButton = ActionButton.create(
                Component.text("Delete", NamedTextColor.RED),
                Component.text("Delete " + home.getName()),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        // Deletion only asks for confirmation here; the confirmation dialog works
                        // out the owner from the Home itself.
                        Bukkit.getScheduler().runTask(plugin, () -> openDeleteConfirmation(p, home));
                    }
                }, callbackOptions)
        );
        buttons.add(deleteButton);

        ActionButton backButton = ActionButton.create(
                Component.text("Back", NamedTextColor.WHITE),
                Component.text("Return to homes list"),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        // The target UUID is carried through so Back returns to the list being
                        // browsed, which for an admin is the other player's list.
                        Bukkit.getScheduler().runTask(plugin, () -> openMainHomesFor(p, targetUuid));
                    }
                }, callbackOptions)
        );
        buttons.add(backButton);

        // Two columns lay the five buttons out as two pairs and a final Back button.
        Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(Component.text(home.getName(), NamedTextColor.WHITE))
                        .body(List.of(DialogBody.item(new ItemStack(home.getIconMaterial())).build()))
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons)
                        .columns(2)
                        .build())
        );

        viewer.showDialog(dialog);
    }

    public void openRenameDialog(Player player, UUID targetUuid, Home home) {
        ClickCallback.Options callbackOptions = ClickCallback.Options.builder().build();
        List<ActionButton> buttons = new ArrayList<>();

        ActionButton submitBtn = ActionButton.create(
                Component.text("Rename", NamedTextColor.WHITE),
                Component.text("Save new home name"),
                100,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        // The submit key "rename_input" must match the text input declared below.
                        String typed = view != null ? view.getText("rename_input") : null;
                        // An empty or blank entry is ignored: no rename happens and no dialog is
                        // reopened.
                        if (typed == null || typed.isBlank()) return;

                        String newName = HomeService.sanitizeName(typed);
                        // Read before the rename, which renames the cached Home object too.
                        String oldName = home.getName();
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // The rename is keyed by the owner UUID and the home's name read when
                            // the task runs.
                            plugin.getHomeService().renameHome(targetUuid, home.getName(), newName).thenAccept(res -> {
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    // On success the updated cache entry is looked up by the new
                                    // name, since the old Home object is not reused for the
                                    // reopened details.
                                    if (res.success()) {
                                        p.sendMessage(plugin.getConfigManager().getMessage("home-renamed", 
                                                Placeholder.unparsed("old_name", oldName), Placeholder.unparsed("new_name", newName)));
                                        
                                        // The fresh cached entry is looked up by the new name.
                                        // If the lookup finds nothing, no dialog is reopened.
                                        plugin.getHomeService().getCachedHome(targetUuid, newName).ifPresent(updated -> {
                                            openHomeDetailsFor(p, targetUuid, updated);
                                        });
                                    } else {
                                        p.sendMessage(plugin.getConfigManager().getMessage("invalid-name"));
                                        // On failure the details reopen with the original Home
                                        // object and its unchanged name.
                                        openHomeDetailsFor(p, targetUuid, home);
                                    }
                                });
                            });
                        });
                    }
                }, callbackOptions)
        );
        buttons.add(submitBtn);

        ActionButton cancelBtn = ActionButton.create(
                Component.text("Cancel", NamedTextColor.WHITE),
                Component.text("Cancel"),
                100,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        Bukkit.getScheduler().runTask(plugin, () -> openHomeDetailsFor(p, targetUuid, home));
                    }
                }, callbackOptions)
        );
        buttons.add(cancelBtn);

        // The input id ties the text field to the key read by the submit callback.
        List<DialogInput> inputs = List.of(
                DialogInput.text("rename_input", Component.text("New Name:")).build()
        );

        Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(Component.text("Rename " + home.getName(), NamedTextColor.WHITE))
                        .inputs(inputs)
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons)
                        .columns(2)
                        .build())
        );

        player.showDialog(dialog);
    }

    @Override
    public void openIconSelector(Player player, Home home, int page, String filter) {
        List<Material> filteredMaterials = new ArrayList<>();
        // A null or blank filter shows every item material; otherwise the trimmed filter is
        // matched case-insensitively.
        if (filter == null || filter.trim().isEmpty()) {
            filteredMaterials.addAll(allItemMaterials);
        } else {
            String lower = filter.trim().toLowerCase();
            for (Material m : allItemMaterials) {
                // Both the enum name and the display label are checked, so "red_bed" matches
                // RED_BED through the enum name and "red bed" through the label.
                if (m.name().toLowerCase().contains(lower) || formatMaterialName(m).toLowerCase().contains(lower)) {
                    filteredMaterials.add(m);
                }
            }
        }

        ClickCallback.Options callbackOptions = ClickCallback.Options.builder().build();
        List<ActionButton> buttons = new ArrayList<>();

        ActionButton searchBtn = ActionButton.create(
                Component.text("Search", NamedTextColor.WHITE),
                Component.text("Filter materials list"),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        String query = view != null ? view.getText("icon_search") : null;
                        // The search restarts at page 0 with the typed query; a null or blank
                        // query shows the full list again.
                        Bukkit.getScheduler().runTask(plugin, () -> openIconSelector(p, home, 0, query));
                    }
                }, callbackOptions)
        );
        buttons.add(searchBtn);

        ActionButton defaultBtn = ActionButton.create(
                Component.text("Default", NamedTextColor.WHITE),
                Component.text("Reset icon to default Red Bed"),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // The default icon is written for the home's owner, not the clicker,
                            // so an admin editing another player's home updates that player's
                            // record.
                            plugin.getHomeService().updateIcon(home.getPlayerUuid(), home.getName(), Material.RED_BED).thenAccept(success -> {
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    // The in-memory Home is updated, when storage took the icon,
                                    // before the details reopen, so its body shows the new icon.
                                    if (success) home.setIconMaterial(Material.RED_BED);
                                    openHomeDetailsFor(p, home.getPlayerUuid(), home);
                                });
                            });
                        });
                    }
                }, callbackOptions)
        );
        buttons.add(defaultBtn);

        ActionButton backBtn = ActionButton.create(
                Component.text("Back", NamedTextColor.WHITE),
                Component.text("Return to Home Details"),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        Bukkit.getScheduler().runTask(plugin, () -> openHomeDetailsFor(p, home.getPlayerUuid(), home));
                    }
                }, callbackOptions)
        );
        buttons.add(backBtn);

        // Without a filter the first material takes the fourth slot of the first row
        if (filter != null && !filter.trim().isEmpty()) {
            ActionButton clearBtn = ActionButton.create(
                    Component.text("Clear Search", NamedTextColor.WHITE),
                    Component.text("Reset material filter"),
                    120,
                    DialogAction.customClick((view, audience) -> {
                        if (audience instanceof Player p) {
                            Bukkit.getScheduler().runTask(plugin, () -> openIconSelector(p, home, 0, null));
                        }
                    }, callbackOptions)
            );
            buttons.add(clearBtn);
        } else {
            if (!filteredMaterials.isEmpty()) {
                Material firstMat = filteredMaterials.get(0);
                buttons.add(createMaterialActionButton(player, home, firstMat, callbackOptions));
            }
        }
        
        // Without a filter the first material was already added as the fourth button, so the loop
        // starts at index 1 to avoid a duplicate. With materials [A, B, C] the order is Search,
        // Default, Back, A, B, C; with a filter matching [A, B] it is Search, Default, Back, Clear
        // Search, A, B.
        int startIndex = (filter == null || filter.trim().isEmpty()) ? 1 : 0;
        for (int i = startIndex; i < filteredMaterials.size(); i++) {
            Material mat = filteredMaterials.get(i);
            buttons.add(createMaterialActionButton(player, home, mat, callbackOptions));
        }

        List<DialogInput> inputs = List.of(
                DialogInput.text("icon_search", Component.text("Search")).build()
        );

        // Four columns keep Search, Default, Back and the fourth button together in the first row,
        // with materials following four per row.
        Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(Component.text("Choose Icon", NamedTextColor.WHITE))
                        .body(List.of(DialogBody.item(new ItemStack(home.getIconMaterial())).build()))
                        .inputs(inputs)
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.multiAction(buttons)
                        .columns(4)
                        .build())
        );

        player.showDialog(dialog);
    }

    /**
     * Builds one selectable material button. Choosing it stores the material for the home's owner,
     * updates the in-memory Home when that succeeded and reopens its details.
     */
    private ActionButton createMaterialActionButton(Player player, Home home, Material mat, ClickCallback.Options callbackOptions) {
        // The formatted name serves as both the button label and its tooltip.
        String formatted = formatMaterialName(mat);
        return ActionButton.create(
                Component.text(formatted, NamedTextColor.WHITE),
                Component.text("Select " + formatted),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // The icon is stored against the home's owner, not the player who
                            // clicked, which matters when an admin edits another player's home.
                            plugin.getHomeService().updateIcon(home.getPlayerUuid(), home.getName(), mat).thenAccept(success -> {
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    // On failure the Home keeps its old icon, and the details
                                    // still reopen.
                                    if (success) home.setIconMaterial(mat);
                                    openHomeDetailsFor(p, home.getPlayerUuid(), home);
                                });
                            });
                        });
                    }
                }, callbackOptions)
        );
    }

    @Override
    public void openDeleteConfirmation(Player player, Home home) {
        ClickCallback.Options callbackOptions = ClickCallback.Options.builder().build();

        ActionButton yesButton = ActionButton.create(
                Component.text("Delete", NamedTextColor.RED),
                Component.text("Delete " + home.getName()),
                120,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // Deletion is keyed by the owner UUID and name from the Home, so the
                            // same code handles an admin deleting another player's home.
                            plugin.getHomeService().deleteHome(home.getPlayerUuid(), home.getName()).thenAccept(success -> {
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    // Only a successful delete sends the message and plays the
                                    // break sound; a failure is silent.
                                    if (success) {
                                        p.sendMessage(plugin.getConfigManager().getMessage("home-deleted", Placeholder.unparsed("name", home.getName())));
                                        try { p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 0.8f); } catch (Throwable ignored) {}
                                    }
                                    // The owner's list reopens either way, showing the slot freed
                                    // or the home still there.
                                    openMainHomesFor(p, home.getPlayerUuid());
                                });
                            });
                        });
                    }
                }, callbackOptions)
        );

        ActionButton noButton = ActionButton.create(
                Component.text("Cancel", NamedTextColor.WHITE),
                Component.text("Keep " + home.getName()),
                100,
                DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player p) {
                        // The home's owner is the target for later Back navigation, so an admin
                        // returns to that player's list.
                        Bukkit.getScheduler().runTask(plugin, () -> openHomeDetailsFor(p, home.getPlayerUuid(), home));
                    }
                }, callbackOptions)
        );

        // The confirmation type puts exactly these two buttons side by side.
        Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(Component.text("Delete " + home.getName() + "?", NamedTextColor.RED))
                        .body(List.of(DialogBody.item(new ItemStack(home.getIconMaterial())).build()))
                        .canCloseWithEscape(true)
                        .build())
                .type(DialogType.confirmation(yesButton, noButton))
        );

        player.showDialog(dialog);
    }

    @Override
    public void openAdminPanel(Player player, UUID targetPlayer) {
        // A null target opens the player picker. Otherwise that player's homes open once they are
        // loaded, as a player who is not online has none cached.
        if (targetPlayer == null) {
            openAdminPlayerSelector(player, 0, null);
        } else {
            // Only completion matters here; the loaded homes are read back from the cache by
            // openMainHomesFor. If the future completes exceptionally, thenRun skips its action
            // and no dialog opens.
            plugin.getHomeService().getHomes(targetPlayer).thenRun(() ->
                    Bukkit.getScheduler().runTask(plugin, () -> openMainHomesFor(player, targetPlayer)));
        }
    }

    public void openAdminPlayerSelector(Player admin, int page, String filter) {
        // The online players are read on the main thread, where the stored list is handed back.
        plugin.getStorage().getAllUniquePlayers().thenAcceptAsync(dbPlayers -> {
            // Online players are inserted first and stored UUIDs are added after; the set drops
            // anyone who is in both, keeping the online position.
            Set<UUID> allUuids = new LinkedHashSet<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                allUuids.add(p.getUniqueId());
            }
            allUuids.addAll(dbPlayers);

            List<OfflinePlayer> playerList = new ArrayList<>();
            for (UUID uuid : allUuids) {
                OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
                // Players with no known name are left out unless they are online.
                if (op.getName() == null && !op.isOnline()) continue;
                playerList.add(op);
            }

            // The filter matches names case-insensitively, and nameless players are dropped
            // whenever a filter is set.
            if (filter != null && !filter.trim().isEmpty()) {
                String lower = filter.trim().toLowerCase();
                playerList = playerList.stream()
                        .filter(p -> p.getName() != null && p.getName().toLowerCase().contains(lower))
                        .collect(Collectors.toList());
            }

            // Online players first, then by name
            playerList.sort((a, b) -> {
                // Online players sort ahead of offline ones; within each group names compare
                // case-insensitively, with a null name treated as an empty string and so placed
                // first.
                if (a.isOnline() && !b.isOnline()) return -1;
                if (!a.isOnline() && b.isOnline()) return 1;
                String nameA = a.getName() != null ? a.getName() : "";
                String nameB = b.getName() != null ? b.getName() : "";
                return nameA.compareToIgnoreCase(nameB);
            });

            // The reassigned list is copied into an effectively final variable so the scheduled
            // lambda can capture it.
            List<OfflinePlayer> finalPlayers = playerList;
            // Button and dialog creation, and showing the dialog, happen on the server thread.
            Bukkit.getScheduler().runTask(plugin, () -> {
                List<ActionButton> buttons = new ArrayList<>();
                ClickCallback.Options callbackOptions = ClickCallback.Options.builder().build();

                for (OfflinePlayer op : finalPlayers) {
                    String name = op.getName() != null ? op.getName() : "Unknown";
                    // The home count is read from the cache only, without loading, so it reflects
                    // whatever is cached for that player at this moment.
                    int homes = plugin.getHomeService().getCachedHomes(op.getUniqueId()).size();
                    int extra = plugin.getLimitService().getExtraSlots(op.getUniqueId());
                    UUID targetUuid = op.getUniqueId();

                    ActionButton playerBtn = ActionButton.create(
                            Component.text(name, NamedTextColor.WHITE),
                            Component.text("Homes: " + homes + " | Extra: " + extra),
                            120,
                            DialogAction.customClick((view, audience) -> {
                                if (audience instanceof Player p) {
                                    // Choosing a player goes through openAdminPanel, which loads
                                    // that player's homes before opening their list.
                                    Bukkit.getScheduler().runTask(plugin, () -> openAdminPanel(p, targetUuid));
                                }
                            }, callbackOptions)
                    );
                    buttons.add(playerBtn);
                }

                // Every matching player becomes one button, four per row, in a single dialog with
                // no paging.
                Dialog dialog = Dialog.create(factory -> factory.empty()
                        .base(DialogBase.builder(Component.text("Admin: Select Player", NamedTextColor.WHITE))
                                .canCloseWithEscape(true)
                                .build())
                        .type(DialogType.multiAction(buttons)
                                .columns(4)
                                .build())
                );

                admin.showDialog(dialog);
            });
        }, task -> Bukkit.getScheduler().runTask(plugin, task));
    }
}
