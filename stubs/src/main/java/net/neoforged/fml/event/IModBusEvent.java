// Stand-in for NeoForge's IModBusEvent (not served by any registry): marks events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
