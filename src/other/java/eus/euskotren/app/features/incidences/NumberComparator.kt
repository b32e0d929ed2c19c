/*
 * Orders items by the `number` of each, cast to NumberTrainDTO, in ascending order.
 */
package eus.euskotren.app.features.incidences

import eus.euskotren.app.data.model.NumberTrainDTO

class NumberComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as NumberTrainDTO).number, (o2 as NumberTrainDTO).number)
    }
}
