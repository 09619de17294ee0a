/*
 * Shows quote-related entries in a RecyclerView and draws every row with one of four card layouts,
 * picked by a single view type fixed at construction. getItemViewType returns that type for every
 * position, and onCreateViewHolder maps it to a holder. onBindViewHolder then hands each entry,
 * plus the row's Resources, to the holder's bind, which casts the entry to the one type it
 * expects. The holders are inner classes, so they read the adapter's currency symbol, grey card
 * color, list and listeners directly. Service and Offer rows report their action button through
 * QuoteActionListener with the entry id, and type 3 rows report taps through CountClickListener
 * with the request id.
 */
package app.quotes;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CountClickListener;
import app.ui.rowbinding.AcceptedOfferRowBinding;
import app.ui.rowbinding.OfferQuoteRowBinding;
import app.ui.rowbinding.QuoteClosedRowBinding;
import app.ui.rowbinding.QuoteCurrentRowBinding;

import com.google.android.material.chip.Chip;
import com.pelterix.common.types.BaseEntry;
import com.pelterix.common.types.ScheduleEntry;
import com.pelterix.common.types.EventSession;
import com.pelterix.common.types.ReservationEntry;
import com.pelterix.common.types.ScheduleSlot;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

/**
 * Only the list contents can change after construction; the view type, currency and listeners have
 * no setters, so changing them means building a new adapter.
 */
public class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.QuoteViewHolder> {
  /**
   * The list given to the constructor, kept by reference, so setItems refills this same object and
   * the caller holding it sees the change too. Each element must be of the type the chosen holder
   * casts to.
   */
  private final ArrayList<BaseEntry> items;
  /**
   * Passed as the last argument to every price and fee format string, after the amount.
   */
  private String currencySymbol;
  /**
   * Returned for every position, so all rows share one layout: 1 builds OfferQuoteViewHolder for
   * ScheduleSlot entries, 2 ServiceQuoteViewHolder for ReservationEntry, 3 ItemQuoteViewHolder for
   * EventSession, 4 ChipQuoteViewHolder for ScheduleEntry. Any other value reaches the default
   * branch of onCreateViewHolder.
   */
  private int viewType;
  /**
   * Opaque ARGB grey applied to Service and Offer cards whose status is not 1.
   */
  final int defaultCardColor = 0xFFCCCCCC;
  /**
   * Row-tap callback, attached only by ItemQuoteViewHolder and only when it is non-null.
   */
  private CountClickListener quoteListener;
  /**
   * Sent back unchanged with every row tap, next to the selected entry.
   */
  private String requestId;
  /**
   * Handed to each holder when it is created; Service and Offer holders call it from their action
   * button.
   */
  private QuoteActionListener actionListener;

  public QuoteAdapter(ArrayList<BaseEntry> items,
                      String requestId,
                      String currency,
                      int viewType,
                      CountClickListener listener,
                      QuoteActionListener actionListener) {
    this.items = items;
    this.currencySymbol = currency;
    this.viewType = viewType;
    this.quoteListener = listener;
    this.requestId = requestId;
    this.actionListener = actionListener;
  }

  /**
   * Each case inflates its binding against parent without attaching it (the false argument),
   * because RecyclerView attaches the row itself. The type argument comes from getItemViewType, so
   * it equals viewType.
   */
  @NonNull
  @Override
  public QuoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
    switch (type) {
      default:
        return null;
      case 1:
        return new OfferQuoteViewHolder(OfferQuoteRowBinding.inflate(
            LayoutInflater.from(parent.getContext()),
            parent,
            false),
            actionListener);
      case 2:
        return new ServiceQuoteViewHolder(AcceptedOfferRowBinding.inflate(
            LayoutInflater.from(parent.getContext()),
            parent,
            false),
            actionListener);
      case 3:
        return new ItemQuoteViewHolder(QuoteCurrentRowBinding.inflate(
            LayoutInflater.from(parent.getContext()),
            parent,
            false),
            actionListener);
      case 4:
        return new ChipQuoteViewHolder(QuoteClosedRowBinding.inflate(
            LayoutInflater.from(parent.getContext()),
            parent,
            false),
            actionListener);
    }
  }

  /**
   * Clears and refills the held list, then redraws every row. data must be a different object from
   * the held list: clear runs first, so passing the same list would leave it empty.
   */
  public void setItems(ArrayList data) {
    items.clear();
    items.addAll(data);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Position is ignored; see viewType for the mapping.
   */
  @Override
  public int getItemViewType(int position) {
    return viewType;
  }

  /**
   * Resources come from the row's own view, so bind can format strings without keeping a Context.
   */
  @Override
  public void onBindViewHolder(@NonNull QuoteViewHolder holder, int position) {
    holder.bind(items.get(position), holder.itemView.getResources());
  }

  /**
   * Binds a ReservationEntry into the AcceptedOfferRowBinding layout. Every optional view is set
   * visible or hidden in both branches, because holders are recycled and a row would otherwise
   * keep the previous entry's text and visibility.
   */
  public class ServiceQuoteViewHolder extends QuoteViewHolder{
    final TextView title;
    final TextView customerName;
    final TextView routeSummary;
    final TextView detailLabel;
    final TextView detailValue;
    final TextView secondaryLabel;
    final TextView secondaryValue;
    final TextView distance;
    final Button acceptButton;

    final View pendingBadge;
    final TextView serviceFees;
    final TextView customerCancelFee;
    final TextView driverCancelFee;
    final TextView message;

    final TextView driverQuote;

    /**
     * Read from the card before any bind changes it, so a recycled card that was greyed out gets
     * its layout color back when the next entry has status 1.
     */
    final ColorStateList cardColor;

    /**
     * Fields take views from the binding under other names; for example acceptButton is the
     * binding's cancelButton and pendingBadge its canceledChip. The cast of itemView requires the
     * layout root to be a CardView.
     */
    public ServiceQuoteViewHolder(AcceptedOfferRowBinding serviceQuoteRowBinding, QuoteActionListener actionListener) {
      super(serviceQuoteRowBinding.getRoot(), actionListener);
      title  = serviceQuoteRowBinding.reference;
      customerName  = serviceQuoteRowBinding.service;
      routeSummary = serviceQuoteRowBinding.date;
      detailLabel = serviceQuoteRowBinding.srcTime;
      detailValue = serviceQuoteRowBinding.src;
      secondaryLabel = serviceQuoteRowBinding.dstTime;
      secondaryValue = serviceQuoteRowBinding.dst;
      distance  = serviceQuoteRowBinding.estimatedDistance;

      customerCancelFee = serviceQuoteRowBinding.customerCancelFees;
      driverCancelFee = serviceQuoteRowBinding.driverCancelFees;
      message = serviceQuoteRowBinding.clientMessage;

      driverQuote = serviceQuoteRowBinding.driverPrice;
      serviceFees = serviceQuoteRowBinding.serviceFees;

      acceptButton  = serviceQuoteRowBinding.cancelButton;
      pendingBadge = serviceQuoteRowBinding.canceledChip;
      cardColor = ((CardView) itemView).getCardBackgroundColor();
    }

    /**
     * Reports the id of the entry captured when bind set the click listener.
     */
    private void onAcceptClicked(ReservationEntry reservation, View view) {
      listener.onMessage(reservation.id);
    }

    @Override
    public void bind(Object item, Resources res) {
      ReservationEntry reservation = (ReservationEntry) item;
      // A null or empty reference hides the title with INVISIBLE, which keeps its space, while the
      // optional views below use GONE and collapse.
      if (!TextUtils.isEmpty(reservation.reference)) {
        title.setText(reservation.reference);
        title.setVisibility(View.VISIBLE);
      } else {
        title.setVisibility(View.INVISIBLE);
      }
      customerName.setText(reservation.service);
      routeSummary.setText(reservation.getDate());
      // Driver price and service fees are shown with no null or zero check; each format gets the
      // amount first and currencySymbol second.
      driverQuote.setText(res.getString(R.string.driver_quote, reservation.driverPrice, currencySymbol));
      serviceFees.setText(res.getString(R.string.service_fees, reservation.serviceFees, currencySymbol));
      // v is reused for each optional group below, and every branch assigns it before it is
      // applied.
      int v;
      if (!TextUtils.isEmpty(reservation.src)) {
        v = View.VISIBLE;
        detailLabel.setText(reservation.getSrcTime());
        detailValue.setText(reservation.src);
      } else {
        v = View.GONE;
      }
      detailLabel.setVisibility(v);
      detailValue.setVisibility(v);
      if (!TextUtils.isEmpty(reservation.dst)) {
        v = View.VISIBLE;
        String label = reservation.getDstTime();
        secondaryLabel.setText(label);
        secondaryValue.setText(reservation.dst);
      } else {
        v = View.GONE;
      }
      secondaryValue.setVisibility(v);
      secondaryLabel.setVisibility(v);
      // Numeric extras appear only when non-null and above zero: estimatedDistance null or 0 hides
      // the distance line, while 12 shows it through the estimated_distance string.
      if (reservation.estimatedDistance != null && reservation.estimatedDistance > 0) {
        v = View.VISIBLE;
        distance.setText(res.getString(R.string.estimated_distance, reservation.estimatedDistance));
      } else {
        v = View.GONE;
      }
      distance.setVisibility(v);
      if (reservation.driverCancelFees != null && reservation.driverCancelFees > 0) {
        v = View.VISIBLE;
        driverCancelFee.setText(res.getString(R.string.driver_cancel_fees, reservation.driverCancelFees, currencySymbol));
      } else {
        v = View.GONE;
      }
      driverCancelFee.setVisibility(v);
      if (reservation.customerCancelFees != null && reservation.customerCancelFees > 0) {
        v = View.VISIBLE;
        customerCancelFee.setText(res.getString(R.string.customer_cancel_fees, reservation.customerCancelFees, currencySymbol));
      } else {
        v = View.GONE;
      }
      customerCancelFee.setVisibility(v);

      if (!TextUtils.isEmpty(reservation.clientMessage)) {
        v = View.VISIBLE;
        message.setText(res.getString(R.string.quote_request_customer_message, reservation.clientMessage));
      } else {
        // Clearing the text as well as hiding it leaves no earlier message on a recycled row.
        message.setText("");
        v = View.GONE;
      }
      message.setVisibility(v);
      // Status 1 shows the action button; any other status greys the card out
      if (reservation.status == 1) {
        ((CardView) itemView).setCardBackgroundColor(cardColor);
        // Button and badge are always toggled together, so each row shows exactly one of them.
        acceptButton.setVisibility(View.VISIBLE);
        pendingBadge.setVisibility(View.GONE);
        if (listener != null) {
          // The lambda captures the reservation from this bind, so a tap reports the id of the
          // entry now shown; the next bind replaces it.
          acceptButton.setOnClickListener(view -> onAcceptClicked(reservation, view));
        } else {
          // Clearing the listener stops a recycled row from firing a callback captured for an
          // earlier entry.
          acceptButton.setOnClickListener(null);
        }
      } else {
        acceptButton.setVisibility(View.GONE);
        pendingBadge.setVisibility(View.VISIBLE);
        CardView card = (CardView) itemView;
        if (card != null) {
          card.setCardBackgroundColor(defaultCardColor);
        }
      }
    }
  }
  /**
   * Binds a ScheduleSlot into the OfferQuoteRowBinding layout. It follows the same show-or-hide
   * and status rules as ServiceQuoteViewHolder, and adds an expiry line, an estimated price and a
   * customer price.
   */
  public class OfferQuoteViewHolder extends QuoteViewHolder{
    final TextView title;
    final TextView expiry;
    final TextView customerName;
    final TextView routeSummary;
    final TextView detailLabel;
    final TextView detailValue;
    final TextView secondaryLabel;
    final TextView secondaryValue;
    final TextView distance;
    final Button acceptButton;

    final View pendingBadge;
    final TextView serviceFees;
    final TextView estimatedPrice;
    final TextView customerPrice;
    final TextView customerCancelFee;
    final TextView driverCancelFee;
    final TextView message;

    final TextView driverQuote;

    /**
     * Captured before the first bind so that status 1 can restore it after a grey bind.
     */
    final ColorStateList cardColor;

    public OfferQuoteViewHolder(OfferQuoteRowBinding offerQuoteRowBinding, QuoteActionListener actionListener) {
      super(offerQuoteRowBinding.getRoot(), actionListener);
      title  = offerQuoteRowBinding.title;
      expiry = offerQuoteRowBinding.expiry;
      customerName  = offerQuoteRowBinding.customerName;
      routeSummary = offerQuoteRowBinding.routeSummary;
      detailLabel = offerQuoteRowBinding.detailLabel;
      detailValue = offerQuoteRowBinding.detailValue;
      secondaryLabel = offerQuoteRowBinding.secondaryLabel;
      secondaryValue = offerQuoteRowBinding.secondaryValue;
      distance  = offerQuoteRowBinding.distance;

      estimatedPrice = offerQuoteRowBinding.estimatedPrice;
      customerPrice = offerQuoteRowBinding.customerPrice;
      customerCancelFee = offerQuoteRowBinding.customerCancelFees;
      driverCancelFee = offerQuoteRowBinding.driverCancelFees;
      message = offerQuoteRowBinding.message;

      driverQuote = offerQuoteRowBinding.driverQuote;
      acceptButton  = offerQuoteRowBinding.acceptButton;
      serviceFees = offerQuoteRowBinding.serviceFees;
      pendingBadge = offerQuoteRowBinding.pendingBadge;
      cardColor = ((CardView) itemView).getCardBackgroundColor();
    }

    /**
     * Sends the bound slot's id to QuoteActionListener.onMessage.
     */
    private void onAcceptClicked(ScheduleSlot slot, View view) {
      listener.onMessage(slot.id);
    }

    @Override
    public void bind(Object item, Resources res) {
      ScheduleSlot slot = (ScheduleSlot) item;
      int v;
      if (!TextUtils.isEmpty(slot.reference)) {
        title.setText(slot.reference);
        v = View.VISIBLE;
      } else {
        v = View.INVISIBLE;
      }
      title.setVisibility(v);
      // Expiry has three outcomes. With no expiresAt the line is hidden. With expiresAt and a
      // non-empty getExpiresIn result, the expires_in text shows that result. With expiresAt but
      // an empty result, the expired text is shown instead.
      if (!TextUtils.isEmpty(slot.expiresAt)) {
        v = View.VISIBLE;
        String str = slot.getExpiresIn();
        if (!TextUtils.isEmpty(str)) {
          expiry.setText(res.getString(R.string.expires_in, str));
        } else {
          expiry.setText(res.getString(R.string.expired));
        }
      } else {
        v = View.GONE;
      }
      expiry.setVisibility(v);
      customerName.setText(slot.service);
      routeSummary.setText(slot.getDate());
      driverQuote.setText(res.getString(R.string.driver_quote, slot.driverPrice, currencySymbol));
      serviceFees.setText(res.getString(R.string.service_fees, slot.serviceFees, currencySymbol));
      if (!TextUtils.isEmpty(slot.src)) {
        v = View.VISIBLE;
        detailLabel.setText(slot.getSrcTime());
        detailValue.setText(slot.src);
      } else {
        v = View.GONE;
      }
      detailLabel.setVisibility(v);
      detailValue.setVisibility(v);
      if (!TextUtils.isEmpty(slot.dst)) {
        v = View.VISIBLE;
        String str = slot.getDstTime();
        secondaryLabel.setText(str);
        secondaryValue.setText(slot.dst);
      } else {
        v = View.GONE;
      }
      secondaryValue.setVisibility(v);
      secondaryLabel.setVisibility(v);
      if (slot.estimatedDistance != null && slot.estimatedDistance > 0) {
        v = View.VISIBLE;
        distance.setText(res.getString(R.string.estimated_distance, slot.estimatedDistance));
      } else {
        v = View.GONE;
      }
      distance.setVisibility(v);
      // Estimated and customer prices follow the same null-or-not-positive hiding rule as the
      // fees, so a price of 0 is never displayed.
      if (slot.estimatedPrice != null && slot.estimatedPrice > 0) {
        v = View.VISIBLE;
        estimatedPrice.setText(res.getString(R.string.estimated_price, slot.estimatedPrice, currencySymbol));
      } else {
        v = View.GONE;
      }
      estimatedPrice.setVisibility(v);
      if (slot.customerPrice != null && slot.customerPrice > 0) {
        v = View.VISIBLE;
        customerPrice.setText(res.getString(R.string.customer_price, slot.customerPrice, currencySymbol));
      } else {
        v = View.GONE;
      }
      customerPrice.setVisibility(v);
      if (slot.driverCancelFees != null && slot.driverCancelFees > 0) {
        v = View.VISIBLE;
        driverCancelFee.setText(res.getString(R.string.driver_cancel_fees, slot.driverCancelFees, currencySymbol));
      } else {
        v = View.GONE;
      }
      driverCancelFee.setVisibility(v);
      if (slot.customerCancelFees != null && slot.customerCancelFees > 0) {
        v = View.VISIBLE;
        customerCancelFee.setText(res.getString(R.string.customer_cancel_fees, slot.customerCancelFees, currencySymbol));
      } else {
        v = View.GONE;
      }
      customerCancelFee.setVisibility(v);

      // A null or empty message is cleared and collapsed; otherwise it is wrapped in the
      // quote_request_customer_message format.
      if (!TextUtils.isEmpty(slot.clientMessage)) {
        v = View.VISIBLE;
        message.setText(res.getString(R.string.quote_request_customer_message, slot.clientMessage));
      } else {
        message.setText("");
        v = View.GONE;
      }
      message.setVisibility(v);
      // Status 1 shows the action button; any other status greys the card out
      if (slot.status == 1) {
        ((CardView) itemView).setCardBackgroundColor(cardColor);
        // Status 1 restores the captured card color, shows the button and hides the badge.
        acceptButton.setVisibility(View.VISIBLE);
        pendingBadge.setVisibility(View.GONE);
        if (listener != null) {
          acceptButton.setOnClickListener(view -> onAcceptClicked(slot, view));
        } else {
          acceptButton.setOnClickListener(null);
        }
      } else {
        // Any status other than 1, including 0 or an unknown value, hides the button, shows the
        // badge and applies defaultCardColor.
        acceptButton.setVisibility(View.GONE);
        pendingBadge.setVisibility(View.VISIBLE);
        CardView card = (CardView) itemView;
        if (card != null) {
          card.setCardBackgroundColor(defaultCardColor);
        }
      }
    }
  }

  /**
   * Binds a ScheduleEntry into the QuoteClosedRowBinding layout. It has no action button and never
   * calls either listener, although it receives actionListener.
   */
  public class ChipQuoteViewHolder extends QuoteViewHolder{

    final TextView title;
    final TextView subtitle;
    final TextView routeSummary;
    final TextView offerDate;

    final TextView estimatedPrice;
    final TextView customerPrice;

    final TextView driverQuote;
    final TextView distance;

    final Chip acceptedChip;
    final Chip declinedChip;

    public ChipQuoteViewHolder(QuoteClosedRowBinding quoteReservationRowBinding, QuoteActionListener actionListener) {
      super(quoteReservationRowBinding.getRoot(), actionListener);
      title = quoteReservationRowBinding.reference;
      subtitle = quoteReservationRowBinding.service;
      routeSummary = quoteReservationRowBinding.date;

      estimatedPrice = quoteReservationRowBinding.estimatedPrice;
      customerPrice = quoteReservationRowBinding.customerPrice;
      driverQuote = quoteReservationRowBinding.driverPrice;
      offerDate = quoteReservationRowBinding.offerDate;
      distance = quoteReservationRowBinding.estimatedDistance;
      // acceptedChip is the binding's attributedChip and declinedChip its expiredChip.
      acceptedChip = quoteReservationRowBinding.attributedChip;
      declinedChip = quoteReservationRowBinding.expiredChip;
    }

    @Override
    public void bind(Object item, Resources res) {
      ScheduleEntry schedule =  (ScheduleEntry) item;
      int v;
      if (!TextUtils.isEmpty(schedule.reference)) {
        v = View.VISIBLE;
        title.setText(schedule.reference);
      } else {
        v = View.INVISIBLE;
      }
      title.setVisibility(v);
      // Service and date are written with no empty check, so these views are never hidden.
      subtitle.setText(schedule.service);
      routeSummary.setText(schedule.getDate());
      if (schedule.estimatedDistance != null && schedule.estimatedDistance > 0) {
        v = View.VISIBLE;
        distance.setText(res.getString(R.string.estimated_distance, schedule.estimatedDistance));
      } else {
        v = View.GONE;
      }
      distance.setVisibility(v);
      if (schedule.estimatedPrice != null && schedule.estimatedPrice > 0) {
        v = View.VISIBLE;
        estimatedPrice.setText(res.getString(R.string.estimated_price, schedule.estimatedPrice, currencySymbol));
      } else {
        v = View.GONE;
      }
      estimatedPrice.setVisibility(v);
      // Driver price and offer date are set on every bind with no null or zero check, unlike the
      // prices around them.
      driverQuote.setText(res.getString(R.string.driver_quote, schedule.driverPrice, currencySymbol));
      offerDate.setText(res.getString(R.string.offer_date, schedule.offerDate));
      if (schedule.customerPrice != null && schedule.customerPrice > 0) {
        v = View.VISIBLE;
        customerPrice.setText(res.getString(R.string.customer_price, schedule.customerPrice, currencySymbol));
      } else {
        v = View.GONE;
      }
      customerPrice.setVisibility(v);
      // Exactly one of the two chips is shown
      if (schedule.expired) {
        // expired true shows declinedChip and hides acceptedChip; false does the reverse.
        declinedChip.setVisibility(View.VISIBLE);
        v = View.GONE;
        acceptedChip.setVisibility(v);
      } else {
        acceptedChip.setVisibility(View.VISIBLE);
        v = View.GONE;
        declinedChip.setVisibility(v);
      }

    }


  }

  /**
   * Binds an EventSession into the QuoteCurrentRowBinding layout. It is the only holder that
   * reacts to taps on the whole row instead of a button, and it has no status, badge or card color
   * handling.
   */
  public class ItemQuoteViewHolder extends QuoteViewHolder{
    final TextView title;
    final TextView expiry;
    final TextView routeSummary;
    final TextView amount;
    final TextView detailLabel;
    final TextView detailValue;
    final TextView secondaryLabel;
    final TextView secondaryValue;
    final TextView distance;
    final TextView estimatedPrice;
    final TextView customerCancelFee;
    final TextView driverCancelFee;
    final TextView message;
    final TextView customerPrice;

    /**
     * routeSummary gets the binding's service view and amount its date view, so bind writes the
     * service name and the date into them. The row click listener is attached once here rather
     * than in bind, so it looks up the entry by position at tap time instead of capturing one.
     */
    public ItemQuoteViewHolder(QuoteCurrentRowBinding quoteCurrentRowBinding, QuoteActionListener actionListener) {
      super(quoteCurrentRowBinding.getRoot(), actionListener);
      title = quoteCurrentRowBinding.reference;
      expiry = quoteCurrentRowBinding.expiresIn;
      routeSummary = quoteCurrentRowBinding.service;
      amount = quoteCurrentRowBinding.date;
      detailLabel = quoteCurrentRowBinding.srcTime;
      detailValue = quoteCurrentRowBinding.src;
      secondaryLabel = quoteCurrentRowBinding.dstTime;
      secondaryValue = quoteCurrentRowBinding.dst;
      distance = quoteCurrentRowBinding.estimatedDistance;
      estimatedPrice = quoteCurrentRowBinding.estimatedPrice;
      customerPrice = quoteCurrentRowBinding.customerPrice;
      customerCancelFee = quoteCurrentRowBinding.customerCancelFees;
      driverCancelFee = quoteCurrentRowBinding.driverCancelFees;
      message = quoteCurrentRowBinding.clientMessage;
      // Rows are only clickable for view type 3
      if (quoteListener != null && viewType == 3)
        itemView.setOnClickListener(view -> onItemClicked(view));

    }

    /**
     * getAdapterPosition returns NO_POSITION while the row is being removed or before layout
     * catches up with a data change, and such taps are dropped. Otherwise the entry at that
     * position is cast to EventSession and sent with requestId.
     */
    private void onItemClicked(View v) {
      int pos = getAdapterPosition();
      if (pos == RecyclerView.NO_POSITION) return;
      quoteListener.onOfferSelected(((EventSession) items.get(pos)), requestId);
    }

    @Override
    public void bind(Object item, Resources res) {
      // Apart from the click handling, the optional fields follow the same show-or-hide rules as
      // the other holders.
      EventSession quote = (EventSession) item;
      int v;
      if (!TextUtils.isEmpty(quote.reference)) {
        title.setText(quote.reference);
        v = View.VISIBLE;
      } else {
        v = View.INVISIBLE;
      }
      title.setVisibility(v);
      // Same three-way expiry rule as OfferQuoteViewHolder: hidden, expires_in with the remaining
      // text, or expired.
      if (!TextUtils.isEmpty(quote.expiresAt)) {
        v = View.VISIBLE;
        String str = quote.getExpiresIn();
        if (!TextUtils.isEmpty(str)) {
          expiry.setText(res.getString(R.string.expires_in, str));
        } else {
          expiry.setText(res.getString(R.string.expired));
        }
      } else {
        v = View.GONE;
      }
      expiry.setVisibility(v);
      // The service name goes into routeSummary and the date into amount, following the view
      // mapping in the constructor.
      routeSummary.setText(quote.service);
      amount.setText(quote.getDate());
      if (!TextUtils.isEmpty(quote.src)) {
        v = View.VISIBLE;
        detailLabel.setText(quote.getSrcTime());
        detailValue.setText(quote.src);
      } else {
        v = View.GONE;
      }
      detailLabel.setVisibility(v);
      detailValue.setVisibility(v);
      if (!TextUtils.isEmpty(quote.dst)) {
        v = View.VISIBLE;
        String label = quote.getDstTime();
        secondaryLabel.setText(label);
        secondaryValue.setText(quote.dst);
      } else {
        v = View.GONE;
      }
      secondaryValue.setVisibility(v);
      secondaryLabel.setVisibility(v);
      if (quote.estimatedDistance != null && quote.estimatedDistance > 0) {
        v = View.VISIBLE;
        distance.setText(res.getString(R.string.estimated_distance, quote.estimatedDistance));
      } else {
        v = View.GONE;
      }
      distance.setVisibility(v);
      if (quote.estimatedPrice != null && quote.estimatedPrice > 0) {
        v = View.VISIBLE;
        estimatedPrice.setText(res.getString(R.string.estimated_price, quote.estimatedPrice, currencySymbol));
      } else {
        v = View.GONE;
      }
      estimatedPrice.setVisibility(v);
      if (quote.customerPrice != null && quote.customerPrice > 0) {
        v = View.VISIBLE;
        customerPrice.setText(res.getString(R.string.customer_price, quote.customerPrice, currencySymbol));
      } else {
        v = View.GONE;
      }
      customerPrice.setVisibility(v);
      // Cancel fees appear only when non-null and positive; driver fee 5 shows the
      // driver_cancel_fees line, 0 hides it.
      if (quote.driverCancelFees != null && quote.driverCancelFees > 0) {
        v = View.VISIBLE;
        driverCancelFee.setText(res.getString(R.string.driver_cancel_fees, quote.driverCancelFees, currencySymbol));
      } else {
        v = View.GONE;
      }
      driverCancelFee.setVisibility(v);
      if (quote.customerCancelFees != null && quote.customerCancelFees > 0) {
        v = View.VISIBLE;
        customerCancelFee.setText(res.getString(R.string.customer_cancel_fees, quote.customerCancelFees, currencySymbol));
      } else {
        v = View.GONE;
      }
      customerCancelFee.setVisibility(v);

      // A null or empty message is cleared and collapsed so a recycled row shows nothing from a
      // previous entry.
      if (!TextUtils.isEmpty(quote.clientMessage)) {
        v = View.VISIBLE;
        message.setText(res.getString(R.string.quote_request_customer_message, quote.clientMessage));
      } else {
        message.setText("");
        v = View.GONE;
      }
      message.setVisibility(v);
    }
  }

  /**
   * Common base that stores the action listener for subclasses and fixes the bind contract. As an
   * inner class, every holder is tied to an adapter instance, which is how the subclasses reach
   * items, currencySymbol and the other adapter fields.
   */
  public abstract class QuoteViewHolder extends RecyclerView.ViewHolder{
    protected QuoteActionListener listener;
    public QuoteViewHolder(View itemView, QuoteActionListener actionListener) {
      super(itemView);
      listener = actionListener;
    }
     /**
      * Called by onBindViewHolder with the raw entry; each subclass casts it to its own type, so
      * an entry of the wrong type throws ClassCastException.
      */
     public abstract void bind(Object item, Resources res);
  }
  /**
   * Callback for the action button on Service and Offer rows; id is the bound entry's id.
   */
  public interface QuoteActionListener {
    public void onMessage(String id);
  }
}
