/*
 * Maps four item sizes, SMALL through BIG, to dimension resource IDs, with each constant
 * overriding getSizeRes to return its own dimen.
 */
package com.orange.ob1.ui

import design.system.components.R

public enum class ItemSize {

  SMALL {
    override fun getSizeRes(): Int {
      return R.dimen.item_size_small
    }
  },

  NORMAL {
    override fun getSizeRes(): Int {
      return R.dimen.item_size_normal
    }
  },

  MEDIUM {
    override fun getSizeRes(): Int {
      return R.dimen.item_size_medium
    }
  },

  BIG {
    override fun getSizeRes(): Int {
      return R.dimen.item_size_big
    }
  };

  public abstract fun getSizeRes(): Int
}
