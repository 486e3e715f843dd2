/*
 * Empty abstract base for the repositories, with no state and a constructor that does nothing.
 */
package com.dalriren.data;

public abstract class BaseRepository {


  public BaseRepository() {
  }

}
