package com.melvozo.clearquick;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Gestor de configuración del plugin.
 *
 * - Caché centralizado de mensajes para acceso eficiente
 * - Guardado de valores preservando los comentarios de config.yml
 */
public class ConfigManager {

    private final ClearQuick plugin;
    private FileConfiguration config;

    // Caché de mensajes - almacenados crudos (con '&'), convertidos al usar
    private final Map<String, String> messageCache = new HashMap<>();

    public ConfigManager(ClearQuick plugin) {
        this.plugin = plugin;
    }

    /**
     * Carga la configuración del plugin, guardando la predeterminada si no existe.
     * Añade en memoria los mensajes críticos que falten.
     */
    public void loadConfig() {
        // saveDefaultConfig writes the bundled file only if none exists. reloadConfig then reads
        // from disk.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();

        // Must run before buildMessageCache so the fallback messages reach the cache. They are set
        // in memory only and never written to disk.
        ensureCriticalMessages();
        buildMessageCache();
    }

    /**
     * Recarga la configuración existente desde disco (usado por /clearquick reload).
     */
    public void reloadConfig() {
        // Unlike loadConfig, this does not recreate a deleted config.yml.
        plugin.reloadConfig();
        config = plugin.getConfig();

        ensureCriticalMessages();
        buildMessageCache();
        plugin.getLogger().info("Configuración recargada desde config.yml");
        plugin.getLogger().info("Valores activos: interval=" + getInterval() + ", threshold=" + getAutoCleanupThreshold());
    }

    /**
     * Construye el caché de mensajes crudos del config.
     * Los mensajes se guardan con '&' para conversión lazy al usar.
     */
    private void buildMessageCache() {
        // Cleared first so that keys removed from the file do not survive a reload.
        messageCache.clear();

        ConfigurationSection section = config.getConfigurationSection("messages");
        if (section == null) return;

        // getKeys(false) returns only the direct children of "messages", not nested keys.
        for (String key : section.getKeys(false)) {
            String value = section.getString(key);
            if (value != null) {
                // Guardar mensaje crudo (con '&'), la conversión se hace al usar
                messageCache.put(key, value);
            }
        }

        plugin.getLogger().info("Caché de mensajes: " + messageCache.size() + " mensajes cargados.");
    }

    private void ensureCriticalMessages() {
        if (!config.contains("messages.cleanup-start")) {
            config.set("messages.cleanup-start", "&e[ClearQuick] &7Starting item cleanup...");
        }
        if (!config.contains("messages.cleanup-complete")) {
            config.set("messages.cleanup-complete", "&e[ClearQuick] &aCleanup complete! &7Items: &c{items} &7| XP Orbs: &c{orbs}");
        }
    }

    /**
     * Guarda un valor en config.yml preservando los comentarios y la estructura.
     * Usa reemplazo de texto línea por línea (no YamlConfiguration.save()).
     *
     * @param key   Ruta con dot-notation, e.g., "settings.enabled"
     * @param value Nuevo valor como string
     */
    private void saveConfigPreservingComments(String key, String value) {
        try {
            File configFile = new File(plugin.getDataFolder(), "config.yml");
            // With no file, nothing is written. The caller has already changed the in-memory
            // value.
            if (!configFile.exists()) return;

            // Separar sección padre del nombre de la clave
            int dotIdx = key.lastIndexOf('.');
            // "settings.interval" splits into section "settings" and leaf "interval". Only
            // top-level sections can match, so a key like "a.b.c" gives section "a.b" and is never
            // found.
            String section = dotIdx >= 0 ? key.substring(0, dotIdx) : null;
            String leafKey = dotIdx >= 0 ? key.substring(dotIdx + 1) : key;

            List<String> lines = Files.readAllLines(configFile.toPath());
            List<String> updated = new ArrayList<>(lines.size());

            boolean found = false;
            // A key without a dot may match at any depth.
            boolean inCorrectSection = (section == null);

            for (String line : lines) {
                String trimmed = line.trim();

                if (!found) {
                    // Rastrear la sección actual (líneas col 0, que terminan con ':')
                    if (!line.startsWith(" ") && !line.startsWith("\t")
                            && !trimmed.startsWith("#") && !trimmed.startsWith("-")
                            && trimmed.endsWith(":")) {
                        String sectionName = trimmed.substring(0, trimmed.length() - 1);
                        inCorrectSection = (section == null) || section.equals(sectionName);
                    }

                    // Reemplazar la clave si está en la sección correcta
                    if (inCorrectSection && trimmed.startsWith(leafKey + ":")) {
                        String indent = line.substring(0, line.length() - trimmed.length());
                        int colonIdx = line.indexOf(':');
                        // A trailing comment after the colon is kept. "interval: 300 # s" with
                        // value 600 becomes "interval: 600  # s".
                        int commentIdx = line.indexOf('#', colonIdx + 1);
                        String comment = commentIdx > colonIdx ? "  " + line.substring(commentIdx) : "";
                        updated.add(indent + leafKey + ": " + value + comment);
                        found = true;
                        continue;
                    }
                }

                updated.add(line);
            }

            if (found) {
                // The whole file is rewritten, and only when the key was found.
                Files.write(configFile.toPath(), updated);
                plugin.getLogger().info("✓ Config actualizada: " + key + " = " + value + " (comentarios preservados)");
            } else {
                plugin.getLogger().warning("No se encontró la clave '" + key + "' en config.yml");
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Error al guardar config: " + e.getMessage());
        }
    }

    // ── Getters: Configuración principal ────────────────────────────────────────

    public boolean isEnabled() {
        // The default applies only when the key is missing from the loaded config.
        return config.getBoolean("settings.enabled", true);
    }

    public void setEnabled(boolean enabled) {
        config.set("settings.enabled", enabled);
        saveConfigPreservingComments("settings.enabled", String.valueOf(enabled));
    }

    /** Intervalo en segundos (por defecto 300 = 5 minutos). */
    public int getInterval() {
        return config.getInt("settings.interval", 300);
    }

    public void setInterval(int interval) {
        config.set("settings.interval", interval);
        saveConfigPreservingComments("settings.interval", String.valueOf(interval));
    }

    public boolean shouldNotifyPlayers() {
        return config.getBoolean("settings.notify-players", true);
    }

    public boolean shouldShowCountdown() {
        return config.getBoolean("settings.show-countdown", true);
    }

    public void setShowCountdown(boolean show) {
        config.set("settings.show-countdown", show);
        saveConfigPreservingComments("settings.show-countdown", String.valueOf(show));
    }

    // ── Getters: Mundos excluidos ──────────────────────────────────────────────

    public List<String> getExcludedWorlds() {
        // When exclusion is disabled, the list is ignored and an empty list is returned.
        if (!config.getBoolean("settings.exclude-worlds-enabled", true)) {
            return new ArrayList<>();
        }
        return config.getStringList("settings.excluded-worlds");
    }

    public boolean isExcludeWorldsEnabled() {
        return config.getBoolean("settings.exclude-worlds-enabled", true);
    }

    // ── Getters: Limpieza automática ───────────────────────────────────────────

    public boolean isAutoCleanupEnabled() {
        return config.getBoolean("settings.auto-cleanup-enabled", true);
    }

    /**
     * Umbral de items para activar limpieza inmediata de emergencia.
     */
    public int getAutoCleanupThreshold() {
        return config.getInt("settings.auto-cleanup-threshold", 1000);
    }

    public boolean shouldCleanItems() {
        return config.getBoolean("settings.clean-items", true);
    }

    public boolean shouldCleanXpOrbs() {
        return config.getBoolean("settings.clean-xp-orbs", true);
    }

    // ── Getters: Sistema de whitelist ─────────────────────────────────────────

    public boolean isItemsWhitelistEnabled() {
        return config.getBoolean("settings.items-whitelist-enabled", false);
    }

    public List<String> getItemsWhitelist() {
        return config.getStringList("settings.items-whitelist");
    }

    // ── Getters: Rendimiento ──────────────────────────────────────────────────

    public int getChunksPerTick() {
        return config.getInt("performance.chunks-per-tick", 50);
    }

    // ── Getters: Mensajes (caché) ───────────────────────────────────────────────

    /**
     * Verifica si un mensaje con la clave existe en el caché.
     */
    public boolean hasMessage(String key) {
        return messageCache.containsKey(key);
    }

    /**
     * Obtiene un mensaje crudo desde el caché (con '&' sin convertir).
     * Retorna null si el mensaje no existe.
     */
    public String getMessage(String key) {
        // Returns null for a missing key. Use getMessageOrDefault when a fallback is needed.
        return messageCache.get(key);
    }

    /**
     * Obtiene un mensaje desde el caché, retornando el valor por defecto si no existe.
     */
    public String getMessageOrDefault(String key, String defaultValue) {
        String cached = messageCache.get(key);
        return cached != null ? cached : defaultValue;
    }
}
