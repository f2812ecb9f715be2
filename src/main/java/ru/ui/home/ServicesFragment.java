/*
 * Lists the service subtypes of all types fetched from the REST API and shows a running total of
 * the prices the user has checked. The adapter reports check, uncheck and info events through the
 * listener methods, which adjust the total or open a description dialog. The list of selected ids
 * goes to the adapter along with the data, while total is kept only in this fragment.
 */
package ru.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.BaseFragment;
import ru.R;
import ru.enums.NetworkStatus;
import ru.ixtero.RestRepository;
import ru.ixtero.model.ObjectResponse;
import ru.ixtero.model.services.Service;
import ru.ixtero.model.services.ServiceType;
import ru.ui.adapter.ServiceAdapter;

public class ServicesFragment extends BaseFragment implements ServiceAdapter.onClickListener {

    @BindView(R.id.rv_services)
    RecyclerView rvServices;
    @BindView(R.id.tv_total)
    TextView tvTotal;

    /**
     * Field initializers run once per fragment instance, so the adapter and the selections survive
     * when only the view is recreated.
     */
    private final ServiceAdapter adapter = new ServiceAdapter(this);
    private final List<String> selectedServicesId = new ArrayList<>();
    /**
     * Sum of the prices of the checked services, starting at zero.
     */
    private int total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_services, container, false);
        ButterKnife.bind(this, v);
        rvServices.setLayoutManager(new LinearLayoutManager(getContext()));
        rvServices.setAdapter(adapter);
        // Shows the current total before any data arrives, so the label is never blank.
        showTotal();
        // Observed with the view's lifecycle so updates stop when the view is destroyed; each view
        // creation starts a new request.
        RestRepository.getInstance().getServices().observe(getViewLifecycleOwner(), this::setData);
        return v;
    }

    private void setData(ObjectResponse data) {
        // LOADING and ERROR are ignored, so the list stays as it was.
        if (data.getNetworkStatus() == NetworkStatus.SUCCESS) {
            List<Service> services = new ArrayList<>();
            // The payload is the List<ServiceType> from getServices. Types without subtypes are
            // skipped, and all subtypes are flattened into one list in response order.
            for (ServiceType type : (List<ServiceType>) data.getObject())
                if (type.getServicesSubType() != null)
                    services.addAll(type.getServicesSubType());
            adapter.setServices(services, selectedServicesId);
        }
    }

    private void showTotal() {
        tvTotal.setText(getString(R.string.services_total, total));
    }

    @Override
    public void onChecked(Service service) {
        // Example: checking services priced 1500 and 700 gives 2200, and unchecking the first then
        // leaves 700.
        total += service.getPrice();
        showTotal();
    }

    @Override
    public void onUnChecked(Service service) {
        total -= service.getPrice();
        showTotal();
    }

    @Override
    public void onInfo(Service service) {
        new AlertDialog.Builder(getActivity())
                .setTitle(service.getTitle())
                .setMessage(service.getDesc())
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
