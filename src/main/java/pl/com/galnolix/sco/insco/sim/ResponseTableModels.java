package pl.com.galnolix.sco.insco.sim;

import java.util.TreeSet;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiResponse;

// table of a Get* answer: the first array of the result, one row per object, one column per key (sorted);
// a result without an array (GetConfigPOS) is shown as name/value rows
class ResponseTableModels {

    private ResponseTableModels() {
    }

    static TableModel create(ApiResponse response) {
        JSONObject result = response.getResult();
        DefaultTableModel model = new DefaultTableModel();
        for (String key : result.keySet()) {
            JSONArray rows = result.optJSONArray(key);
            if (rows != null) {
                for (int i = 0; i < rows.length(); ++i) {
                    JSONObject row = rows.getJSONObject(i);
                    for (String column : new TreeSet<>(row.keySet())) {
                        if (model.findColumn(column) < 0) {
                            model.addColumn(column);
                        }
                    }
                    Object[] values = new Object[model.getColumnCount()];
                    for (int c = 0; c < values.length; ++c) {
                        values[c] = row.opt(model.getColumnName(c));
                    }
                    model.addRow(values);
                }
                return model;
            }
        }
        model.addColumn("name");
        model.addColumn("value");
        for (String key : new TreeSet<>(result.keySet())) {
            model.addRow(new Object[] { key, result.get(key) });
        }
        return model;
    }
}
