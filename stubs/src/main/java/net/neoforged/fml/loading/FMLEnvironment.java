// Stand-in for NeoForge's FMLEnvironment (not served by any registry): whether this runtime is a
// production one; the stand-in is a development runtime unless the system property
// fml.production says otherwise.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    public static boolean isProduction() {
        return Boolean.getBoolean("fml.production");
    }
}
