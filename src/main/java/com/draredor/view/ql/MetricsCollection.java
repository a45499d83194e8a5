/*
 * Holds an ordered, mutable list of MetricsData rows and offers query-style operations on it:
 * field filters, distinct and split by key, sums and extremes, sorting, and paging. Filter, map,
 * distinct, split, top and groupByErrorType build new collections. Sort, asc, desc, multisort,
 * sortOids, sortErrorType and reverse reorder the shared list in place and return this, so calls
 * can be chained. Elements are never copied except by distinct and groupByErrorType, so changing a
 * row seen through one collection changes it for all. Field names given as strings select one of a
 * fixed set of fields, and unrecognised names are quietly ignored.
 */
package com.draredor.view.ql;

import com.google.gdata.util.common.base.StringUtil;
import com.draredor.view.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.ComparatorUtils;

/**
 * MetricsCollection [Detail Class]<p>
 *
 * 메트릭스 리스트에 대한 연산을 제공한다.
 * 개별 메트릭스 요소에 대한 연산은 메트릭스 객체를 이용한다.<p>
 *
 */
public class MetricsCollection implements Iterable<MetricsData> {

    /**
     * Backing list. It is shared, not copied, when passed to the list constructor or setList, and
     * is exposed by getList and list, so changes made through any of these are seen by every
     * holder.
     */
    ArrayList<MetricsData> _list;

    // 메트릭스 리스트를 중첩된 인자대로 정렬할 때 사용됨
    public static Comparator<MetricsData> mxidComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return o1.getMxid()-o2.getMxid();
            }
    };

    /**
     * Descending order by negating the ascending difference, so an mxid of 5 sorts before 3
     * because (5-3)*-1 is negative.
     */
    public static Comparator<MetricsData> descMxidComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return ((o1.getMxid()-o2.getMxid())*-1);
            }
    };

    public static Comparator<MetricsData> sidComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return o1.getSid()-o2.getSid();
            }
    };

    public static Comparator<MetricsData> descSidComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return ((o1.getSid()-o2.getSid())*-1);
            }
    };

    public static Comparator<MetricsData> otypeComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return o1.getOtype()-o2.getOtype();
            }
    };

    public static Comparator<MetricsData> descOtypeComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return ((o1.getOtype()-o2.getOtype())*-1);
            }
    };

    public static Comparator<MetricsData> oidComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return o1.getOid()-o2.getOid();
            }
    };

    public static Comparator<MetricsData> descOidComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return ((o1.getOid()-o2.getOid())*-1);
            }
    };

    /**
     * Time is compared with Long.compare and not by subtraction, because the comparator must
     * return an int.
     */
    public static Comparator<MetricsData> timeComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return Long.compare(o1.getTime(), o2.getTime());
            }
    };

    public static Comparator<MetricsData> descTimeComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                // The arguments are swapped rather than negated to give newest-first order.
                return Long.compare(o2.getTime(), o1.getTime());
            }
    };

    public static Comparator<MetricsData> valueComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                // Values are compared with explicit branches returning -1, 0 or 1. If either value
                // is NaN, both == and < are false, so the result is 1.
                if(o1.getValue()==o2.getValue()) return 0;
                return (o1.getValue()<o2.getValue())?-1:1;
            }
    };

    public static Comparator<MetricsData> descValueComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                if(o1.getValue()==o2.getValue()) return 0;
                // Same branches as valueComparator with the signs of the unequal cases swapped. A
                // NaN on either side gives -1 here.
                return (o1.getValue()<o2.getValue())?1:-1;
            }
    };

    public static Comparator<MetricsData> countComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                // Counts are compared with branches and not subtraction, so the result is always
                // -1, 0 or 1.
                if(o1.getCount()==o2.getCount()) return 0;
                return (o1.getCount()<o2.getCount())?-1:1;
            }
    };

    public static Comparator<MetricsData> descCountComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                if(o1.getCount()==o2.getCount()) return 0;
                return (o1.getCount()<o2.getCount())?1:-1;
            }
    };

    public static Comparator<MetricsData> errorTypeComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return o1.getErrorType()-o2.getErrorType();
            }
    };

    public static Comparator<MetricsData> descErrorTypeComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return ((o1.getErrorType()-o2.getErrorType())*-1);
            }
    };

    public static Comparator<MetricsData> applicationNameKeyComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return o1.getApplicationNameKey()-o2.getApplicationNameKey();
            }
    };

    public static Comparator<MetricsData> descApplicationNameKeyComparator = new Comparator<MetricsData>(){
            public int compare(MetricsData o1, MetricsData o2) {
                return ((o1.getApplicationNameKey()-o2.getApplicationNameKey())*-1);
            }
    };


    public MetricsCollection() {
        // Starts with room for 100 elements, which is the size used for every collection built by
        // filter, map and distinct.
        this(100);
    }

    public MetricsCollection(int capacity) {
        _list = new ArrayList<MetricsData>(capacity);
    }

    public MetricsCollection(ArrayList<MetricsData> metricsDatas) {
        // Wraps the given list without copying it, so the caller and this collection see the same
        // elements and order.
        this._list = metricsDatas;
    }

    public void setList(MetricsCollection mc) {
        // Takes the other collection's backing list itself, so from here on sorting either
        // collection reorders both.
        this._list = mc.getList();
    }

    public void clear() {
        this._list.clear();
    }

    public ArrayList<MetricsData> list() {
        return getList();
    }

    public ArrayList<MetricsData> getList() {
        return this._list;
    }

    public MetricsData get(int index) {
        return this._list.get(index);
    }

    public int size() {
        return _list.size();
    }

    public void add(MetricsData data) {
        _list.add(data);
    }

    /**
     * Builds a new collection with the rows the filter accepts, in their current order. The rows
     * are shared, not cloned.
     */
    public MetricsCollection filter(MetricsSearchFilter metricsSearch) {
        MetricsCollection mc = new MetricsCollection();
        for(MetricsData data:this._list) {
            if(metricsSearch.filter(data)) {
                mc.add(data);
            }
        }
        return mc;
    }

    /**
     * Adds whatever the mapper returns for each row, one result per row, so the output always has
     * the same size as this collection.
     */
    public MetricsCollection map(MetricsSearchMap metricsSearch) {
        MetricsCollection mc = new MetricsCollection();
        for(MetricsData data:this._list) {
            mc.add(metricsSearch.map(data));
        }
        return mc;
    }

    /**
     * Copies one named field from second into one. A key that matches none of the branches copies
     * nothing and raises no error.
     */
    public void copy(MetricsData one, MetricsData second, String key) {
        if("mxid".equals(key)) {
            one.setMxid(second.getMxid());
        } else if("sid".equals(key)) {
            one.setSid(second.getSid());
        } else if("otype".equals(key)) {
            one.setOtype(second.getOtype());
        } else if("value".equals(key)) {
            one.setValue(second.getValue());
        } else if("time".equals(key)) {
            one.setTime(second.getTime());
        } else if("oid".equals(key)) {
            one.setOid(second.getOid());
        } else if("errorType".equals(key)) {
            one.setErrorType(second.getErrorType());
        } else if("applicationNameKey".equals(key)) {
            one.setApplicationNameKey(second.getApplicationNameKey());
        } else if("applicationName".equals(key)) {
        	// String concatenation turns a null application name into the text "null" instead of
        	// passing null through.
        	one.setApplicationName(""+second.getApplicationName());
        } else if("count".equals(key)) {
        	one.setCount(second.getCount());
        }
    }

    /**
     * Builds a fresh MetricsData with only the listed fields copied from data. Every other field
     * keeps whatever value a new MetricsData starts with.
     */
    public MetricsData clone(MetricsData data, String[] args) {
        MetricsData target = new MetricsData();
        for(String key:args) {
            copy(target, data, key);
        }
        return target;
    }

    /**
     * Keeps the first row seen for each id(args) string, in list order. It adds a clone holding
     * only the named fields, so the result is detached from this list. Example: rows with
     * errorType 4, 2, 4 and args "errorType" give two rows, 4 then 2.
     */
    public MetricsCollection distinct(final String... args) {
        MetricsCollection mc = new MetricsCollection();
        Map<String,Boolean> keys = new HashMap<String,Boolean>();
        for(MetricsData data:this._list) {
            String key = getKey(data, args);
            if( !keys.containsKey(key) ) {
                keys.put(key, new Boolean(true));
                mc.add(clone(data, args));
            }
        }
        return mc;
    }

    /**
     * Groups rows by their id(args) string. It makes one full filter pass per distinct key, so the
     * work grows with distinct keys times list size. Each value holds the original rows, not
     * clones. The HashMap does not keep the order of the keys.
     */
    public Map<String, MetricsCollection> split(final String... args) {
        MetricsCollection temp = distinct(args);
        Map<String, MetricsCollection> map = new HashMap<String, MetricsCollection>();
        for(MetricsData data:temp) {
            final String key = getKey(data, args);
            map.put(key, filter(new MetricsSearchFilter() {
                public boolean filter(MetricsData md) {
                    return getKey(md, args).equals(key);
                }
            }));

        }
        return map;
    }

    /**
     * Returns each row's value in current list order. An empty collection gives an empty array.
     */
    public double[] values() {
        double[] result = new double[size()];
        int index = 0;
        for(MetricsData data:this._list) {
            result[index++] = data.getValue();
        }
        return result;
    }

    public int[] countes() {
        int[] result = new int[size()];
        int index = 0;
        for(MetricsData data:this._list) {
            result[index++] = data.getCount();
        }
        return result;
    }

    /**
     * Adds the values in list order as doubles. An empty collection gives 0.
     */
    public double sum() {
        double total = 0;
        for(MetricsData data:this._list) {
            total+=data.getValue();
        }
        return total;
    }

    /**
     * Integer total of the counts. An empty collection gives 0.
     */
    public int sumCount() {
        int total = 0;
        for(MetricsData data:this._list) {
            total+=data.getCount();
        }
        return total;
    }

    /**
     * Divides the double sum by the row count. With no rows this is 0.0/0, which gives NaN rather
     * than an exception.
     */
    public double avg() {
        double total = sum();
        int length = size();
        return total/length;
    }

    /**
     * The int sum is widened to double first, so the division keeps its fraction: counts 1 and 2
     * give 1.5, not 1.
     */
    public double avgCount() {
        double total = sumCount();
        int length = size();
        return total/length;
    }

    public double max() {
        // Starts at the most negative finite double, so any finite value replaces it. An empty
        // collection returns -Double.MAX_VALUE, and a NaN value never replaces the current
        // maximum.
        double max = -Double.MAX_VALUE;
        for(MetricsData data:this._list) {
            if(max<data.getValue()) {
                max = data.getValue();
            }
        }
        return max;
    }

    public int maxCount() {
        // An empty collection returns Integer.MIN_VALUE, so callers cannot tell it apart from a
        // row that holds that count.
        int max = Integer.MIN_VALUE;
        for(MetricsData data:this._list) {
            if(max<data.getCount()) {
                max = data.getCount();
            }
        }
        return max;
    }

    public double min() {
        // An empty collection returns Double.MAX_VALUE, and NaN values are never chosen because
        // the > test is false for them.
        double min = Double.MAX_VALUE;
        for(MetricsData data:this._list) {
            if(min>data.getValue()) {
                min = data.getValue();
            }
        }
        return min;
    }

    public int minCount() {
        // An empty collection returns Integer.MAX_VALUE.
        int min = Integer.MAX_VALUE;
        for(MetricsData data:this._list) {
            if(min>data.getCount()) {
                min = data.getCount();
            }
        }
        return min;
    }

    /**
     * Every grouping key for distinct and split comes from MetricsData.id, so two rows fall
     * together only when id returns equal strings for the same args.
     */
    private String getKey(MetricsData data, String[] args) {
        return data.id(args);
    }

    /**
     * Logs the toString form and returns this, so it can sit in the middle of a call chain without
     * changing anything.
     */
    public MetricsCollection debug() {
    	LogUtil.debug(toString());
    	return this;
    }

    public MetricsCollection sort(Comparator<MetricsData> comparator) {
        // Collections.sort is stable, so rows that compare equal keep their earlier relative
        // order. Sorting by a secondary field first and then the primary field therefore gives a
        // two-level order.
        Collections.sort(_list, comparator);
        return this;
    }

    public MetricsCollection top(int count) {
        // The first page of size count, copied into a new list. A count larger than the list
        // simply returns every row.
        return page(1, count);
    }

    // page는 1부터 시작하며, 결과는 원본 리스트의 해당 구간을 복사한 것이다
    private MetricsCollection page(int page, int pageCount) {
        int offset = (page-1)*pageCount;
        int end = Math.min(offset+pageCount, _list.size());
        // end is capped at size(), so top(count) returns every element when count exceeds the
        // list size. Example: page 2 with pageCount 10 gives offset 10 and end 20,
        // which is elements 10 to 19. The range is copied into a new list, so sorting the result
        // leaves this list's order alone. The elements themselves are shared.
        return new MetricsCollection(new ArrayList<MetricsData>(_list.subList(offset, end)));
    }

    /**
     * Each argument is a field name, optionally followed by one space and "desc", such as "time
     * desc". Any other second word, or extra words, leave the order ascending. Arguments are tried
     * left to right, so later fields only break ties among earlier ones. Unknown field names add
     * no comparator.
     */
    public MetricsCollection multisort(String... args) {
        List<Comparator<MetricsData>> comparators = new ArrayList<Comparator<MetricsData>>();
        for(String field:args) {
            String[] arr = field.split(" ");
            String fieldName = arr[0];
            boolean fieldAsc = true;
            if(arr.length==2) {
                if("desc".equals(arr[1])) {
                    fieldAsc  = false;
                }
            }

            if("sid".equals(fieldName)) {
                // A conditional expression cannot stand alone as a Java statement, so the boolean
                // returned by add is assigned to a local that is otherwise unused.
                boolean b = fieldAsc?comparators.add(sidComparator):comparators.add(descSidComparator);
            } else if("otype".equals(fieldName)) {
                boolean b = fieldAsc?comparators.add(otypeComparator):comparators.add(descOtypeComparator);
            } else if("oid".equals(fieldName)) {
                boolean b = fieldAsc?comparators.add(oidComparator):comparators.add(descOidComparator);
            } else if("mxid".equals(fieldName)) {
                boolean b = fieldAsc?comparators.add(mxidComparator):comparators.add(descMxidComparator);
            } else if("time".equals(fieldName)) {
                boolean b = fieldAsc?comparators.add(timeComparator):comparators.add(descTimeComparator);
            } else if("value".equals(fieldName)) {
                boolean b = fieldAsc?comparators.add(valueComparator):comparators.add(descValueComparator);
            } else if("errorType".equals(fieldName)) {
                boolean b = fieldAsc?comparators.add(errorTypeComparator):comparators.add(descErrorTypeComparator);
            } else if("applicationNameKey".equals(fieldName)) {
                boolean b = fieldAsc?comparators.add(applicationNameKeyComparator):comparators.add(descApplicationNameKeyComparator);
            } else if("count".equals(fieldName)) {
                boolean b = fieldAsc?comparators.add(countComparator):comparators.add(descCountComparator);
            }
        }

        // The chained comparator returns the first non-zero result in argument order. For "mxid",
        // "time desc", rows are ordered by mxid and rows with the same mxid are ordered newest
        // first.
        Collections.sort(_list, ComparatorUtils.chainedComparator(comparators));
        return this;
    }

    public MetricsCollection asc(String key) {
        // Sorts in place by one named field. applicationName is not a recognised key here, and any
        // unrecognised key returns this unchanged.
        if("mxid".equals(key)) {
            return sort(mxidComparator);
        } else if("sid".equals(key)) {
            return sort(sidComparator);
        } else if("otype".equals(key)) {
            return sort(otypeComparator);
        } else if("value".equals(key)) {
            return sort(valueComparator);
        } else if("time".equals(key)) {
            return sort(timeComparator);
        } else if("oid".equals(key)) {
            return sort(oidComparator);
        } else if("errorType".equals(key)) {
            return sort(errorTypeComparator);
        } else if("applicationNameKey".equals(key)) {
            return sort(applicationNameKeyComparator);
        } else if("count".equals(key)) {
        	return sort(countComparator);
        }
        return this;
    }

    public MetricsCollection desc(String key) {
        // Mirror of asc that uses the descending comparators. An unknown key also leaves the order
        // as it was.
        if("mxid".equals(key)) {
            return sort(descMxidComparator);
        } else if("sid".equals(key)) {
            return sort(descSidComparator);
        } else if("otype".equals(key)) {
            return sort(descOtypeComparator);
        } else if("value".equals(key)) {
            return sort(descValueComparator);
        } else if("time".equals(key)) {
            return sort(descTimeComparator);
        } else if("oid".equals(key)) {
            return sort(descOidComparator);
        } else if("errorType".equals(key)) {
            return sort(descErrorTypeComparator);
        } else if("applicationNameKey".equals(key)) {
            return sort(descApplicationNameKeyComparator);
        } else if("count".equals(key)) {
        	return sort(descCountComparator);
        }
        return this;
    }

    public MetricsCollection reverse() {
        // Reverses the backing list in place, so it affects any other collection sharing that
        // list.
        Collections.reverse(this._list);
        return this;
    }

    public String toString() {
        return StringUtil.toString(_list.toArray());
    }

    public MetricsCollection mxid(String searchMxid) {
        // Integer.parseInt throws NumberFormatException for non-numeric text. The same holds for
        // each String overload below with its own parse method.
        return mxid(Integer.parseInt(searchMxid));
    }

    public MetricsCollection mxid(final int searchMxid) {
        return filter(new MetricsSearchFilter() {
	        public boolean filter(MetricsData md) {
		        return md.getMxid()==searchMxid;
            }
        });
    }

    public MetricsCollection errortype(String searchErrorType) {
        return errortype(Integer.parseInt(searchErrorType));
    }

    public MetricsCollection errortype(final int searchErrorType) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                return md.getErrorType()==searchErrorType;
            }
        });
    }

    public MetricsCollection applicationnamekey(String searchApplicationNameKey) {
        return applicationnamekey(Integer.parseInt(searchApplicationNameKey));
    }

    public MetricsCollection applicationnamekey(final int searchApplicationNameKey) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                return md.getApplicationNameKey()==searchApplicationNameKey;
            }
        });
    }

    public MetricsCollection sid(String sid) {
        // Short.parseShort also rejects numbers outside the short range, for example "40000".
        return sid(Short.parseShort(sid));
    }

    public MetricsCollection sid(final short sid) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                return md.getSid()==sid;
            }
        });
    }

    public MetricsCollection otype(String otype) {
        // Byte.parseByte accepts only -128 to 127, so a larger otype string throws before any
        // filtering.
        return otype(Byte.parseByte(otype));
    }

    public MetricsCollection otype(final byte otype) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                return md.getOtype()==otype;
            }
        });
    }

    public MetricsCollection oid(String oid) {
        return oid(Integer.parseInt(oid));
    }

    public MetricsCollection oid(final int oid) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                return md.getOid()==oid;
            }
        });
    }

    public MetricsCollection time(String time) {
        return time(Long.parseLong(time));
    }

    /**
     * Keeps only rows whose time exactly equals the given value.
     */
    public MetricsCollection time(final long time) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                return md.getTime()==time;
            }
        });
    }

    public MetricsCollection time(String startTime, String endTime) {
        return time(Long.parseLong(startTime), Long.parseLong(endTime));
    }

    public MetricsCollection time(final long startTime, final long endTime) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                // Half-open range: startTime is included and endTime is not, so back-to-back
                // ranges like [0,60) and [60,120) never both hold the row at 60.
                return startTime<=md.getTime()&&md.getTime()<endTime;
            }
        });
    }

    public MetricsCollection value(String value) {
        return value(Double.parseDouble(value));
    }

    public MetricsCollection value(final double value) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                // Exact double equality, so a stored value of 0.1+0.2 does not match a search for
                // 0.3.
                return md.getValue() == value;
            }
        });
    }

    public MetricsCollection value(String one, String two) {
        return value(Double.parseDouble(one), Double.parseDouble(two));
    }

    public MetricsCollection value(final double one, final double two) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                // Closed range: both bounds are included. If one is greater than two, no row
                // passes.
                return one<=md.getValue()&&md.getValue()<=two;
            }
        });
    }

    public MetricsCollection count(String count) {
        return count(Integer.parseInt(count));
    }

    public MetricsCollection count(final int count) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                return md.getCount() == count;
            }
        });
    }

    public MetricsCollection count(String one, String two) {
        return count(Integer.parseInt(one), Integer.parseInt(two));
    }

    public MetricsCollection count(final int one, final int two) {
        return filter(new MetricsSearchFilter() {
            public boolean filter(MetricsData md) {
                // Closed range on count, with both ends included, unlike the half-open time range.
                return one<=md.getCount()&&md.getCount()<=two;
            }
        });
    }

    public Iterator<MetricsData> iterator() {
        // Iterates the backing list directly, so for-each loops over a collection see its current
        // order.
        return _list.iterator();
    }

    public void merge(MetricsCollection mc) {
        // Appends the other collection's rows in place. The row objects are shared with it, not
        // copied.
        _list.addAll(mc.list());
    }

    public MetricsCollection sortOids(String[] oids) {
        // Maps each oid string to its position in the list. A repeated oid keeps its last
        // position. Example: "3;1;2" gives 3→0, 1→1 and 2→2, so rows with oid 3 come first.
        final HashMap<String,Integer> order = new HashMap<String,Integer>();
        int orderNumber = 0;
        for(String oid:oids) {
            order.put(oid, new Integer(orderNumber));
            orderNumber++;
        }
        return sort(new Comparator<MetricsData>() {
            public int compare(MetricsData o1, MetricsData o2) {
                // Each row's oid is turned into decimal text to look up its position. Every oid
                // present must be listed, and listed in that exact form ("07" will not match 7).
                // Otherwise get returns null and unboxing it throws NullPointerException.
                return order.get(o1.getOid()+"")-order.get(o2.getOid()+"");
            }
        });
    }

    public MetricsCollection sortOids(String oidList) {
        // Splits on semicolons, so "3;1;2" gives three oids, in that order.
        return sortOids(oidList.split(";"));
    }

    public MetricsCollection sortErrorType(String[] errorTypes) {
        final HashMap<String,Integer> order = new HashMap<String,Integer>();
        int orderNumber = 0;
        for(String errorType:errorTypes) {
            order.put(errorType, new Integer(orderNumber));
            orderNumber++;
        }
        return sort(new Comparator<MetricsData>() {
            public int compare(MetricsData o1, MetricsData o2) {
                // Same lookup rule as sortOids: every error type present must appear in the list
                // as plain decimal text, or the null returned by get throws when unboxed.
                return order.get(o1.getErrorType()+"")-order.get(o2.getErrorType()+"");
            }
        });
    }

    public MetricsCollection sortErrorType(String errorTypes) {
        return sortErrorType(errorTypes.split(";"));
    }

    /**
     * Gives one row for each distinct error type, in order of first appearance, holding only
     * errorType and the total of count across all matching rows. Example: counts 2 and 5 for type
     * 4 give one row with type 4 and count 7. Each type rescans the whole list.
     */
    public MetricsCollection groupByErrorType() {
        MetricsCollection result = new MetricsCollection();
        for(MetricsData target:distinct("errorType")) {
            int total = errortype(target.getErrorType()).sumCount();
            MetricsData data = new MetricsData();
            data.setErrorType(target.getErrorType());
            data.setCount(total);
            result.add(data);
        }
        return result;
    }

    public MetricsData first() {
        // ArrayList.get throws IndexOutOfBoundsException when the collection is empty.
        return get(0);
    }

    public MetricsData last() {
        // With no rows the index is -1, so this also throws IndexOutOfBoundsException.
        return get(size()-1);
    }
}
