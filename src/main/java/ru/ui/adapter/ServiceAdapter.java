/*
 * RecyclerView adapter that shows a checkable list of services with title, price and duration. A
 * shared list of selected service ids drives the checked state and icon tint in onBindViewHolder,
 * and taps in ServiceHolder flip that state in place, add or remove the id and report to
 * onClickListener. Callers fill the data through the setServices overloads and setSelectServices,
 * each of which triggers a full rebind. Each bound row plays a scroll-down or scroll-up animation
 * chosen by comparing its position with the previously bound one.
 */
package ru.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.R;
import ru.ixtero.model.services.Service;
import ru.ui.view.CheckableRelativeLayout;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final onClickListener listener;
    /**
     * Position of the last bound row; -1 makes the first bind always count as scrolling down.
     */
    private int lastPosition = -1;
    private List<Service> services = new ArrayList<>();
    /**
     * Holds the very list passed in, not a copy, so the click handler's add and remove calls
     * change the caller's list too.
     */
    List<String> selectedServicesId;

    private boolean priceForMaster;
    private Integer masterTypeId;

    public ServiceAdapter(onClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
        return new ServiceHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ServiceHolder serviceHolder = (ServiceHolder) holder;
        Service service = services.get(position);
        Context context = serviceHolder.root.getContext();

        serviceHolder.tvServiceTitle.setText(service.getTitle());
        serviceHolder.tvServicePrice.setText(getPrice(service));
        // Shows the minute count followed by a fixed unit suffix.
        serviceHolder.tvServiceTime.setText(String.format("%d мин.", service.getMinutes()));

        // Row is checked only when its id string is in the selection; otherwise icons get a white
        // tint at alpha 122 of 255, roughly half opacity.
        if (selectedServicesId != null
                && selectedServicesId.size() != 0 &&
                selectedServicesId.contains(service.getIdString())) {
            serviceHolder.root.setChecked(true);
            serviceHolder.ivPrice.setColorFilter(Color.WHITE);
            serviceHolder.ivTime.setColorFilter(Color.WHITE);
            serviceHolder.ivInfo.setColorFilter(Color.WHITE);
        } else {
            serviceHolder.root.setChecked(false);
            serviceHolder.ivPrice.setColorFilter(Color.argb(122, 255, 255, 255));
            serviceHolder.ivTime.setColorFilter(Color.argb(122, 255, 255, 255));
            serviceHolder.ivInfo.setColorFilter(Color.argb(122, 255, 255, 255));
        }
        if (TextUtils.isEmpty(service.getDesc()))
            serviceHolder.ivInfo.setVisibility(View.GONE);
        else
            serviceHolder.ivInfo.setVisibility(View.VISIBLE);
        // Example: binding position 5 after position 4 loads the scroll-down animation; then
        // binding 3 loads scroll-up.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.anim_scroll_down : R.anim.anim_scroll_up);
        serviceHolder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder holder) {
        // Stops any running row animation so a recycled view does not carry it into its next bind.
        holder.itemView.clearAnimation();
    }

    /**
     * A null or empty list keeps the current items, yet the selection (when non-null) is still
     * replaced and a rebind always happens.
     */
    public void setServices(List<Service> services, List<String> selectedServices) {
        if (services != null && services.size() != 0) {
            this.services.clear();
            this.services.addAll(services);
        }
        if (selectedServices != null)
            this.selectedServicesId = selectedServices;
        notifyDataSetChanged();
    }

    /**
     * Unlike the two-argument overload, this notifies only when new items were actually stored.
     */
    public void setServices(List<Service> services) {
        if (services != null && services.size() != 0) {
            this.services.clear();
            this.services.addAll(services);
            notifyDataSetChanged();
        }
    }

    public void setSelectServices(List<String> selectedServices) {
        if (selectedServices != null) {
            this.selectedServicesId = selectedServices;
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        selectedServicesId.clear();
        notifyDataSetChanged();
    }

    /**
     * Chooses a label: a price range when one is set and startPrice is off, e.g. "500-1000" plus
     * the currency suffix; a "from" prefix before the price when startPrice is on; otherwise the
     * plain price. The final else branch is reached only if none of the earlier three match.
     */
    private String getPrice(Service service) {
        String price;
        if (!TextUtils.isEmpty(service.getPriceRange())
                && !service.getStartPrice()) {
            price = service.getPriceRange() + " р.";
        } else if (service.getStartPrice()) {
            price = "от " + service.getPrice() + " р.";
        } else if (!service.getStartPrice()
                && TextUtils.isEmpty(service.getPriceRange())) {
            price = String.format("%d р.", service.getPrice());

        } else
            price = service.getPrice() + " р.";
        return price;
    }

    /**
     * Stores both values and forces a rebind of every row.
     */
    public void setDataForPrice(boolean priceForMaster, Integer masterTypeId) {
        this.priceForMaster = priceForMaster;
        this.masterTypeId = masterTypeId;
        notifyDataSetChanged();
    }

    public class ServiceHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rv_checkable)
        CheckableRelativeLayout root;
        @BindView(R.id.tv_service_title)
        TextView tvServiceTitle;
        @BindView(R.id.tv_service_price)
        TextView tvServicePrice;
        @BindView(R.id.tv_service_time)
        TextView tvServiceTime;
        @BindView(R.id.iv_info)
        ImageView ivInfo;
        @BindView(R.id.iv_time)
        ImageView ivTime;
        @BindView(R.id.iv_price)
        ImageView ivPrice;

        public ServiceHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Toggles the row in place without notifying the adapter: the listener is told first,
            // then the id string is removed or added and the icon tint switched to match the bound
            // state.
            v.setOnClickListener(view -> {
                if (root.isChecked()) {
                    root.setChecked(false);
                    listener.onUnChecked(services.get(getAdapterPosition()));
                    selectedServicesId.remove(Long.toString(services.get(getAdapterPosition()).getId()));
                    ivPrice.setColorFilter(Color.argb(122, 255, 255, 255));
                    ivTime.setColorFilter(Color.argb(122, 255, 255, 255));
                    ivInfo.setColorFilter(Color.argb(122, 255, 255, 255));


                } else {
                    root.setChecked(true);
                    listener.onChecked(services.get(getAdapterPosition()));
                    selectedServicesId.add(Long.toString(services.get(getAdapterPosition()).getId()));
                    ivPrice.setColorFilter(Color.WHITE);
                    ivTime.setColorFilter(Color.WHITE);
                    ivInfo.setColorFilter(Color.WHITE);

                }
            });
            // Consumes the long press only when the service has a description, so a plain long
            // press falls through otherwise.
            v.setOnLongClickListener(v1 -> {
                if (!TextUtils.isEmpty(services.get(getAdapterPosition()).getDesc())) {
                    listener.onInfo(services.get(getAdapterPosition()));
                    return true;
                } else
                    return false;
            });
            // Same description check as the long press, so the info callback never fires for
            // services without text.
            ivInfo.setOnClickListener(v2 -> {
                if (!TextUtils.isEmpty(services.get(getAdapterPosition()).getDesc()))
                    listener.onInfo(services.get(getAdapterPosition()));
            });
        }
    }

    public interface onClickListener {
        void onChecked(Service service);

        void onUnChecked(Service service);

        void onInfo(Service service);
    }
}
