// Stand-in for Forge 47's Event: the base of all events.
package net.minecraftforge.eventbus.api;

/**
 * No cancellation or result methods here, unlike Forge's Event.
 */
public class Event {
}
