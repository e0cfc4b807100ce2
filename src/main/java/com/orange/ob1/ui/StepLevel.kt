/*
 * Maps six step levels, LEVEL_0 to LEVEL_5, to drawable resources. Each constant overrides
 * getLevelRes to return the drawable with its own level number.
 */
package com.orange.ob1.ui

import design.system.components.R

public enum class StepLevel {

  LEVEL_0 {
    override fun getLevelRes(): Int {
      return R.drawable.step_level_0
    }
  },

  LEVEL_1 {
    override fun getLevelRes(): Int {
      return R.drawable.step_level_1
    }
  },

  LEVEL_2 {
    override fun getLevelRes(): Int {
      return R.drawable.step_level_2
    }
  },

  LEVEL_3 {
    override fun getLevelRes(): Int {
      return R.drawable.step_level_3
    }
  },

  LEVEL_4 {
    override fun getLevelRes(): Int {
      return R.drawable.step_level_4
    }
  },

  LEVEL_5 {
    override fun getLevelRes(): Int {
      return R.drawable.step_level_5
    }
  };

  public abstract fun getLevelRes(): Int
}
