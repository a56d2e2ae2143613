package com.elvevik.gou.view;

import com.elvevik.gou.request.DragItem;

public abstract interface CustomListView$onDragDeleteListener
{
  /**
   * Return true once the item is deleted; returning false makes the list show the dragged row
   * again.
   */
  public abstract boolean onDragDelete(DragItem converItem);
}
