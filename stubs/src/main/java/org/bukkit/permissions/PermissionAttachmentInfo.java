// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.permissions;

public record PermissionAttachmentInfo(String getPermission, boolean getValue) {}
