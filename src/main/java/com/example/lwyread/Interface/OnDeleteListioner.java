/*
 * Callbacks to go back, delete an item by index, and check whether a position can be deleted.
 */
package com.example.lwyread.Interface;

public interface OnDeleteListioner {
    public void onBack();

    public void onDelete(int index);

    public boolean isCandelete(int position);
}
