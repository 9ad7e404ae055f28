package com.valvobex.center.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.selnolix.zw.AppHost;
import com.selnolix.zw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AreaListAdapterTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void entriesSplitIntoNameAndCode() {
        AreaListAdapter adapter = new AreaListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("中国+86", "中国香港+852"));
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, null);
        assertEquals("中国香港", ((TextView) row.findViewById(R.id.item_area_name)).getText().toString());
        assertEquals("+852", ((TextView) row.findViewById(R.id.item_area_code)).getText().toString());
        assertSame(row, adapter.getView(0, row, null));
        assertEquals("中国", ((TextView) row.findViewById(R.id.item_area_name)).getText().toString());
        assertEquals("+86", ((TextView) row.findViewById(R.id.item_area_code)).getText().toString());
    }
}
