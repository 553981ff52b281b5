package contract;

/**
 * Marks the holder of the throwing helpers. It has no members.
 */
public interface ThrowerContract {
}
