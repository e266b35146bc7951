// Stand-in for the comparison engine's pipelined comparator (the engine can't be had here).
package com.lorsatia.cores9api;

public class PipelinedComparatorS9 extends DocumentComparator {
}
