package jennifer.util;

/**
 * Iteration over primitive ints; the same contract as the view's
 * com.draredor.view.util.sla.IntEnumeration, which it extends so SortUtil takes it too.
 */
public interface IntEnumeration extends com.draredor.view.util.sla.IntEnumeration {
}
