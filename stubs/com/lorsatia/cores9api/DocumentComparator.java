// Stand-in for the comparison engine's comparator (the engine can't be had here). Its licence
// check always refuses, so no comparison is ever run.
package com.lorsatia.cores9api;

import com.lorsatia.c_b.c_j;
import com.lorsatia.cores9api.usage.IUsageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.transform.Result;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DocumentComparator {
    final List<DocumentProgressListener> progressListeners = new ArrayList<>();
    final List<IUsageListener> usageListeners = new ArrayList<>();
    EntityResolver entityResolver;

    public void addProgressListener(DocumentProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(DocumentProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void setEntityResolver(EntityResolver resolver) {
        entityResolver = resolver;
    }

    /** Adds a usage listener. */
    public void c_a(IUsageListener listener) {
        usageListeners.add(listener);
    }

    /** Removes a usage listener. */
    public void c_b(IUsageListener listener) {
        usageListeners.remove(listener);
    }

    /** The engine's licence check: the stand-in always refuses. */
    public void c_a(long[] features, c_j licence, Set<String> excluded) throws LicenseException {
        throw new LicenseException("comparison engine stand-in: not licensed");
    }

    public void compare(InputSource a, InputSource b, Result result) {
        throw new ComparisonException("comparison engine stand-in: it compares nothing");
    }
}
