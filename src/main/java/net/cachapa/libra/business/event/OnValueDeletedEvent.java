/*
 * Posted by ValuesManager.delete after removal, carrying the deleted Value.
 */
package net.cachapa.libra.business.event;

import net.cachapa.libra.business.entity.Value;

public class OnValueDeletedEvent {
    private Value value;

    public OnValueDeletedEvent(Value value) {
        this.value = value;
    }

    public Value getValue() {
        return value;
    }
}
