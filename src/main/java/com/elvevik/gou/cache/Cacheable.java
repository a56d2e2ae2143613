package com.elvevik.gou.cache;

import java.io.Serializable;

/**
 * Interface for Cacheable object
 */
public interface Cacheable extends Serializable {

}
