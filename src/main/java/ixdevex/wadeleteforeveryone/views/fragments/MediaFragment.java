/*
 * Lists one media type's saved files in a grid or list and opens them on tap. onCreateView turns
 * the argument into an index shared by TYPES, EMPTY_ICONS and FileMonitoringService.TARGETS;
 * onResume fills the files list from that folder and sorts it, and MediaAdapter reads the same
 * list, so a change needs only a reload and notifyDataSetChanged.
 */
package ixdevex.wadeleteforeveryone.views.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdevex.wadeleteforeveryone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ixdevex.wadeleteforeveryone.service.FileMonitoringService;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.utils.MediaFileDeleter;
import ixdevex.wadeleteforeveryone.views.activities.media.AudioViewerActivity;
import ixdevex.wadeleteforeveryone.views.activities.media.ImageViewerActivity;
import ixdevex.wadeleteforeveryone.views.activities.media.VideoViewerActivity;

/**
 * One tab of MediaActivity: the saved files of the media type named by the
 * "fragment_type" argument, newest first. A tap opens the matching viewer with "media_path" and
 * "incoming_source" = the type; documents open in another app. Reloaded on resume, since a viewer
 * can delete its file.
 */
public class MediaFragment extends Fragment {

    /**
     * Index order must match EMPTY_ICONS and FileMonitoringService.TARGETS: 0 images, 1 videos, 2
     * audio, 3 voice notes, 4 GIFs, 5 documents.
     */
    private static final List<String> TYPES = Arrays.asList("fragment_type_images",
            "fragment_type_videos", "fragment_type_audio", "fragment_type_voice_notes",
            "fragment_type_gif", "fragment_type_documents");
    private static final int[] EMPTY_ICONS = {R.drawable.ic_empty_media_images,
            R.drawable.ic_empty_media_video, R.drawable.ic_empty_media_audio,
            R.drawable.ic_empty_media_voice_notes, R.drawable.ic_empty_media_gif,
            R.drawable.ic_empty_media_documents};

    private int type;
    /**
     * Shared with MediaAdapter; cleared and refilled in place on every resume, never replaced.
     */
    private final List<File> files = new ArrayList<>();
    private RecyclerView list;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An unknown or missing type string gives indexOf -1, which max turns into 0, so the tab
        // falls back to images.
        type = Math.max(0, TYPES.indexOf(getArguments().getString("fragment_type")));
        View root = inflater.inflate(R.layout.fragment_media, container, false);
        list = (RecyclerView) root.findViewById(R.id.media_list);
        emptyView = root.findViewById(R.id.empty_media);
        ((ImageView) root.findViewById(R.id.empty_media_icon)).setImageDrawable(
                AppCompatResources.getDrawable(getContext(), EMPTY_ICONS[type]));
        // Visual types (images, videos, GIFs) get three columns, the rest a single column.
        list.setLayoutManager(new GridLayoutManager(getContext(), type == 0 || type == 1 || type == 4 ? 3 : 1));
        list.setAdapter(new MediaAdapter());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so a resume never shows a file twice or one that is gone.
        files.clear();
        File[] found = new File(MediaFileDeleter.storageRoot + File.separator + MediaFileDeleter.appFolder
                + File.separator + FileMonitoringService.TARGETS[type]).listFiles();
        // listFiles returns null when the path is not a directory or cannot be read; that leaves
        // the list empty and shows the empty view.
        if (found != null) {
            for (File file : found) if (file.isFile()) files.add(file);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are swapped for descending order: a file changed at 2000 ms sorts
                // before one changed at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // The adapter reads files directly, so this notify is what redraws it.
        list.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(File file) {
        Intent intent;
        // GIFs open in the video viewer and voice notes in the audio viewer; documents go to any
        // app that handles the file's content type.
        if (type == 0) {
            intent = new Intent(getActivity(), ImageViewerActivity.class);
        } else if (type == 1 || type == 4) {
            intent = new Intent(getActivity(), VideoViewerActivity.class);
        } else if (type == 2 || type == 3) {
            intent = new Intent(getActivity(), AudioViewerActivity.class);
        } else {
            Uri uri = AppUtils.getMediaUri(getContext(), file.getAbsolutePath());
            intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, getContext().getContentResolver().getType(uri))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivity(intent.putExtra("media_path", file.getAbsolutePath())
                    .putExtra("incoming_source", TYPES.get(type)));
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.can_not_play_media_file, Toast.LENGTH_SHORT).show();
        }
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final File file = files.get(position);
            if (type == 0 || type == 1 || type == 4) {
                // Glide draws the file itself for the visual types; the others show their type's
                // icon.
                Glide.with(MediaFragment.this).load(file).into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageDrawable(AppCompatResources.getDrawable(getContext(), EMPTY_ICONS[type]));
            }
            holder.name.setText(file.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(file);
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView thumbnail;
            final TextView name;

            Holder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.media_thumbnail);
                name = (TextView) view.findViewById(R.id.media_name);
            }
        }
    }
}
