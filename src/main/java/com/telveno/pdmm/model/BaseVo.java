/*
 * Common Serializable supertype for the model classes; it adds no fields or methods of its own.
 */
package com.telveno.pdmm.model;

import java.io.Serializable;

public class BaseVo implements Serializable  {
}
