package hence.matrix.lease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import hence.matrix.lease.R;

/**
 * A drop-down of the loan forms: it shows android:entries and stands for the value of the same row in app:fsdValues,
 * which the form stores under its key app:fsdField.
 */
public class FsdSpinner extends AppCompatSpinner {

    private final String field;
    private final CharSequence[] values;

    public FsdSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FsdSpinner);
        field = array.getString(R.styleable.FsdSpinner_fsdField);
        values = array.getTextArray(R.styleable.FsdSpinner_fsdValues);
        array.recycle();
    }

    public String getField() {
        return field;
    }

    /** Selects the row of this value; an unknown value leaves the selection. */
    public void setSelectedValue(String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].toString().equals(value)) {
                setSelection(i);
            }
        }
    }

    public void setMyOnItemSelectedListener(OnValueSelectedListener listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onValueSelected(values[position].toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public interface OnValueSelectedListener {
        void onValueSelected(String value);
    }
}
