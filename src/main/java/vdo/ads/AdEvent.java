package vdo.ads;

/**
 * An ad event handed to a player. The player shows no ads, so it carries nothing.
 */
public class AdEvent {
}
