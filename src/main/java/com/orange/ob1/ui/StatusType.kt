/*
 * Maps seven status kinds to a colour resource and an icon resource. Only ERROR and INIT get their
 * own colours, while the rest share status_default. SUCCESS, WARNING, ERROR and INFO return an
 * icon resource taken from the color set.
 */
package com.orange.ob1.ui

import design.system.components.R

public enum class StatusType {

  NO_STATUS {
    override fun getColorRes(): Int {
      return R.color.status_default
    }

    override fun getIconRes(): Int {
      // 0 is not a valid resource ID, so NO_STATUS, INIT and LOADING carry no icon resource.
      return 0
    }
  },

  INIT {
    override fun getColorRes(): Int {
      return R.color.status_init
    }

    override fun getIconRes(): Int {
      return 0
    }
  },

  SUCCESS {
    override fun getColorRes(): Int {
      return R.color.status_default
    }

    override fun getIconRes(): Int {
      return R.color.status_success_icon
    }
  },

  WARNING {
    override fun getColorRes(): Int {
      return R.color.status_default
    }

    override fun getIconRes(): Int {
      return R.color.status_warning_icon
    }
  },

  ERROR {
    override fun getColorRes(): Int {
      return R.color.status_error
    }

    override fun getIconRes(): Int {
      return R.color.status_error_icon
    }
  },

  INFO {
    override fun getColorRes(): Int {
      return R.color.status_default
    }

    override fun getIconRes(): Int {
      return R.color.status_info_icon
    }
  },

  LOADING {
    override fun getColorRes(): Int {
      return R.color.status_default
    }

    override fun getIconRes(): Int {
      return 0
    }
  };

  /**
   * Returns a resource ID, not a resolved colour value.
   */
  public abstract fun getColorRes(): Int

  public abstract fun getIconRes(): Int
}
