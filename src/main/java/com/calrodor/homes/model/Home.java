package com.calrodor.homes.model;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * One named home of a player. The location is kept as a world name and coordinates, so a home
 * can be read while its world is not loaded.
 */
public class Home {

    private final UUID playerUuid;
    private String name;
    private String worldName;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private Material iconMaterial;
    private final long createdAt;

    /**
     * A new home at the location, created now with the default RED_BED icon.
     */
    public Home(UUID playerUuid, String name, Location location) {
        this(playerUuid, name, location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch(), Material.RED_BED, System.currentTimeMillis());
    }

    public Home(UUID playerUuid, String name, String worldName, double x, double y, double z, float yaw, float pitch,
                Material iconMaterial, long createdAt) {
        this.playerUuid = playerUuid;
        this.name = name;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.iconMaterial = iconMaterial;
        this.createdAt = createdAt;
    }

    /**
     * Moves the home. Its name, icon and creation time stay.
     */
    public void updateLocation(Location location) {
        this.worldName = location.getWorld().getName();
        this.x = location.getX();
        this.y = location.getY();
        this.z = location.getZ();
        this.yaw = location.getYaw();
        this.pitch = location.getPitch();
    }

    public UUID getPlayerUuid() { return playerUuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getWorldName() { return worldName; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public Material getIconMaterial() { return iconMaterial; }
    public void setIconMaterial(Material iconMaterial) { this.iconMaterial = iconMaterial; }
    public long getCreatedAt() { return createdAt; }
}
