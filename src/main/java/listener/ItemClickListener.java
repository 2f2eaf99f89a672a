package listener;

import android.view.View;

/**
 * Click on one entry of a list, grid or menu popup, handed the entry, the view clicked and the
 * entry's position. Typed users name the entry type; raw users take the entry as an Object.
 *
 * @param <T> the type of the entries
 */
public interface ItemClickListener<T> {

    void onItemClick(T item, View view, int position);
}
