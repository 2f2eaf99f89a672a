package adapter;

/**
 * Maps between a list's data indexes and its adapter positions, for lists that put extra rows
 * (ads, headers) among their data rows.
 */
public interface PositionConverter {

    /** The adapter position of data index {@code index} (negative indexes stay as they are). */
    int toAdapterPosition(int index);

    /** The data index shown at adapter position {@code index}. */
    int toDataPosition(int index);
}
