package com.qualelor.yrksmall.Bean;

/**
 * Collected product; only named as the element type of an unused list in Collection.
 */
public class CollectionGoodsDtails {
}
