/*
 * Adapts a four-argument Kotlin function to AdapterView.OnItemClickListener, passing parent, view,
 * position and id through unchanged on each click.
 */
package com.orange.ob1.ui

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.functions.Function4

/**
 * Forwards item clicks of an [AdapterView] to a function.
 */
internal class ItemClickHandler : AdapterView.OnItemClickListener {

  internal constructor(listener: Function4<AdapterView<*>?, View?, Int, Long, Unit>) {
    onClick = listener
  }

  public override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    onClick.invoke(parent, view, position, id)
    return
  }

  /**
   * Fixed at construction, so every onItemClick call goes to this same function.
   */
  private val onClick: Function4<AdapterView<*>?, View?, Int, Long, Unit>
}
