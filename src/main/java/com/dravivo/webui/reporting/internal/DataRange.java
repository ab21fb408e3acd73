/*
 * Holds a data set parameter value, either a begin/end range or a single value, with flags telling
 * which bounds apply. The contains overloads test whether another range or a comparable value lies
 * within the applied bounds.
 */
package com.dravivo.webui.reporting.internal;

import com.dravivo.webui.reporting.IDataSetParameter;

public class DataRange<T> implements IDataSetParameter<T> {
	
	private T begin;
	private T end;
	private boolean applyBegin;
	private boolean applyEnd;
	private T singleValue;
	private boolean hasSingleValue;
	
	/**
	 * A non-null bound turns on its apply flag, so null means that side is open.
	 */
	public DataRange(T begin, T end) {
		this.begin = begin;
		this.end = end;
		if(begin != null){
			applyBegin = true;
		}
		if(end != null){
			applyEnd = true;
		}
	}
	
	/**
	 * A single-value instance leaves both bounds null and unapplied, so contains treats it as
	 * unbounded.
	 */
	public DataRange(T singleValue) {
		this.singleValue = singleValue;
		hasSingleValue = true;
	}

	@Override
	public T getBegin() {
		return begin;
	}

	public void setBegin(T begin) {
		this.begin = begin;
	}

	@Override
	public T getEnd() {
		return end;
	}

	public void setEnd(T end) {
		this.end = end;
	}

	@Override
	public boolean mustApplyBegin() {
		return applyBegin;
	}

	public void setApplyBegin(boolean applyBegin) {
		this.applyBegin = applyBegin;
	}

	@Override
	public boolean mustApplyEnd() {
		return applyEnd;
	}

	public void setApplyEnd(boolean applyEnd) {
		this.applyEnd = applyEnd;
	}

    @Override
    public T getSingleValue() {
        return singleValue;
    }

    @Override
    public boolean hasSingleValue() {
        return hasSingleValue;
    }
	
	@SuppressWarnings("unchecked")
	public boolean contains(Object object){
        // Ranges are checked before plain comparables; any other object, including null, is not
        // contained.
        if(object instanceof IDataSetParameter) {
            return contains((IDataSetParameter<? extends Comparable<T>>) object);
        } else if (object instanceof Comparable) {
            return contains((Comparable)object);
        }
        return false;
	}

    public boolean contains(IDataSetParameter<? extends Comparable<T>> parameter) {
        // Both ends are inclusive, and an open side of the argument fails against an applied side
        // here. Example: [10,20] contains [10,20], but not a range without an end.
        return (!mustApplyBegin() || (parameter.mustApplyBegin() && parameter.getBegin().compareTo(getBegin()) >= 0)) &&
               (!mustApplyEnd() || (parameter.mustApplyEnd() && parameter.getEnd().compareTo(getEnd()) <= 0));
    }

    public boolean contains(Comparable<T> comparable) {
        // Begin is inclusive and end is exclusive, so [10,20) contains 10 but not 20.
        return (!mustApplyBegin() || (comparable.compareTo(getBegin()) >= 0)) &&
               (!mustApplyEnd() || (comparable.compareTo(getEnd()) < 0));
    }
}
