/*
 * Lays out ECG records in sections of one calendar day each, for a list with pinned section
 * headers. addRecords groups a list into day sections titled with their record count, and
 * removeRecord takes one record out again. getView and bindRecord fill each row from its section,
 * reusing row views through ViewHolder. The sections list belongs to the base class; the owning
 * screen clears it and refills it through addRecords.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.foundation.AppContext;
import com.calrovia.utils.DateUtils;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.ui.activity.pinned.BaseSectionAdapter;
import gz.calrovia.lsecg.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 心跳数据Adapter
 */
public class EcgRecordAdapter extends BaseSectionAdapter<EcgRecord> {
	/**
	 * 解析日期类
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public EcgRecordAdapter(Context context, List<Section<EcgRecord>> sections) {
		super(context, sections);
	}

	@Override
	public View getView(int section, int row, View view, ViewGroup parent) {
		//获取心电记录实体
		EcgRecord record = (EcgRecord) sections.get(section).records.get(row);
		ViewHolder holder = null;
		// Row views are inflated only when there is none to recycle; the holder caches the lookups
		// so reused views skip findViewById.
		if (view == null) {
			//加载心电记录布局
			view = LayoutInflater.from(context).inflate(R.layout.item_ecg_main, null);
			holder = new ViewHolder();
			holder.dateText = (TextView) view.findViewById(R.id.tvDate);
			holder.chartView = (ECGShortChartView) view.findViewById(R.id.chartView);
			holder.heartRateText = (TextView) view.findViewById(R.id.tv_hr);
			holder.thumbImage = (ImageView) view.findViewById(R.id.iv_thumb);
			holder.paddingView = view.findViewById(R.id.view_padding);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Only the last row of a section shows the padding view.
		bindRecord(holder, record, row == sections.get(section).records.size() - 1);
		return view;
	}

	/**
	 * 绑定数据
	 *
	 * @param holder Adapter的ViewHolder
	 * @param record 心电记录
	 * @param isLast 是否为该section的最后一条
	 */
	private void bindRecord(ViewHolder holder, EcgRecord record, boolean isLast) {
		if (record == null || holder == null) {
			return;
		}
		// Measure time shows as 24-hour HH:mm in the default time zone, e.g. 14:05.
		String time = timeFormat.format(record.getMeasureTime());
		holder.dateText.setText(AppContext.getInstance().getResources().getString(R.string.time) + "：" + time);
		String id = record.getId();
		// A thumbnail cached on disk under the record id replaces the live chart; otherwise the
		// chart draws the record's best ECG data and is given the same id.
		if (ImageUtil.isInDiskCache(id)) {
			holder.chartView.setVisibility(View.GONE);
			holder.thumbImage.setVisibility(View.VISIBLE);
			ImageUtil.displayImageSimple(id, holder.thumbImage);
		} else {
			holder.chartView.setVisibility(View.VISIBLE);
			holder.thumbImage.setVisibility(View.GONE);
			holder.chartView.setDataWithLabel(record.getBestEcgDataList(), record.getRateTime(), id);
		}
		holder.heartRateText.setText(EcgDataConverter.formatHeartRate(record.getAvgHeartRate()));
		if (isLast) {
			holder.paddingView.setVisibility(View.VISIBLE);
		} else {
			holder.paddingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles one day per pass. For record i it computes that day's bounds and reuses the last
	 * section if DateUtils.isInRange places the record in it, or else starts a new one. It then
	 * scans later records for the same day and skips past them with i += count + 1. For example,
	 * 09:00 and 15:00 on one day followed by 10:00 the next gives i=0 with count 1, then i=2 in a
	 * new section. The skip counts on same-day records sitting next to each other, as a sorted
	 * list gives.
	 */
	public void addRecords(List<EcgRecord> $list) {
		for (int i = 0; i < $list.size(); ) {
			EcgRecord model = $list.get(i);
			Date startDate = startOfDay(new Date(model.getMeasureTime()));
			Date endDate = endOfDay(new Date(model.getMeasureTime()));
			// 获取上一个section的日期
			boolean inRange = false;
			Section<EcgRecord> section = null;
			// 获取section
			if (sections.isEmpty()) {
				section = null;
			} else {
				section = sections.get(sections.size() - 1);
				inRange = DateUtils.isInRange(section.startDate, section.endDate, new Date(($list
						.get(i).getMeasureTime())));
			}
			// 不在上一个section的日期范围内则新建section
			if (section == null || !inRange) {
				section = new Section<>();
				section.records = new LinkedList<EcgRecord>();
			}
			// 添加section.records
			section.records.add(model);
			section.setRange(startDate, endDate);
			// 把同一天的后续记录也加入该section
			int count = 0;
			for (int j = i + 1; j < $list.size(); j++) {
				EcgRecord val = $list.get(j);
				if (DateUtils.isInRange(startDate, endDate, new Date(val
						.getMeasureTime()))) {
					count++;
					section.records.add(val);
					if (!section.records.contains(val)) {
						break;
					}
				}
			}
			// Title is the section's record count filled into ecg_total_count, recomputed after
			// each group.
			section.title = AppContext.getInstance().getResources().getString(R.string.ecg_total_count, section.records.size() + "");
			i += count + 1;
			// A reused last section is already in the list and must not be added twice.
			if (!sections.contains(section))
				this.sections.add(section);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		if (sections == null)
			return;
		sections.clear();
	}

	/**
	 * 移除某条记录
	 *
	 * @param record
	 */
	public void removeRecord(EcgRecord record) {
		// Finds the first equal record, removes it, recounts the title and drops the section once
		// it is empty. Both loops stop right after the removal, because continuing a for-each over
		// a list just modified would throw ConcurrentModificationException.
		EcgRecord data = null;
		try {
			for (Section<EcgRecord> section : sections) {
				for (EcgRecord val : section.records) {
					if (val.equals(record)) {
						data = val;
						section.records.remove(data);
						section.title = AppContext.getInstance().getResources().getString(R.string.ecg_total_count, section.records.size() + "");
						if (section.records == null || section.records.isEmpty()) {
							sections.remove(section);
						}
						break;
					}
				}
				if (data != null)
					break;
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Midnight at the start of the date's day, in the default time zone.
	 */
	public Date startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Goes to midnight, adds one day, then subtracts one second: 14:30:12 gives 23:59:59 the same
	 * day. The millisecond field is not reset, so it carries over from the input.
	 */
	public Date endOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		calendar.add(Calendar.DATE, +1);
		calendar.add(Calendar.SECOND, -1);

		return calendar.getTime();
	}

	public static class ViewHolder {
		public TextView dateText;
		public ECGShortChartView chartView;
		public TextView heartRateText;
		public ImageView thumbImage;
		public View paddingView;
	}

}
