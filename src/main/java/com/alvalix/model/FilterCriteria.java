package com.alvalix.model;

/**
 * A filter criterion of a new opinion. OpinionActivity only keeps a list of them.
 */
public class FilterCriteria {
}
