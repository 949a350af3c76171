/*
 * Binds DeviceUser items to list rows, showing each user's nickname and loading their avatar from
 * the head image address with Universal Image Loader. Row views are reused through a ViewHolder
 * kept in the view's tag, so inflation and view lookups happen once per view.
 */
package gz.calrovia.lsecg.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import gz.calrovia.lsecg.R;

/**
 * 设备用户数据适配器
 *
 */
public class DeviceUserAdapter extends BaseListAdapter<DeviceUser> {

    public DeviceUserAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.device_user_item, null);
            holder.avatarView = (ImageView) view.findViewById(R.id.userIV);
            holder.nameView = (TextView) view.findViewById(R.id.userName);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // 获取用户对象
        DeviceUser user = (DeviceUser) getItem(position);
        holder.nameView.setText(user.getNickname());

        // 设置头像
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.device_user).build();
        // The default image is set before loading so a reused row does not keep the previous
        // user's avatar while the new one loads. The options also show this image when the address
        // is empty.
        holder.avatarView.setImageResource(R.mipmap.device_user);
        ImageLoader.getInstance().displayImage(user.getHeadimg(), holder.avatarView, options);

        return view;
    }

    /**
     * 视图缓存类，优化ListView中视图显示
     *
     */
    private class ViewHolder {

        /**
         * 用户头像图片
         */
        public ImageView avatarView;

        /**
         * 用户姓名昵称文本
         */
        public TextView nameView;
    }
}
