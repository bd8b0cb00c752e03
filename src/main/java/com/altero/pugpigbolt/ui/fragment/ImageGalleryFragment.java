/*
 * Shows a full-screen, swipeable gallery of images described by a JSON string and reports each
 * viewed image to analytics. Images reach it on two paths: start navigates here from a
 * TabContainerActivity with the JSON, and enableImageViewingForWebView injects script into a web
 * page that builds the same JSON shape from figure elements and hands it to a bridge object.
 * onCreateView reads the JSON and optional story from the navigation arguments, fills a ViewPager2
 * and tracks the opening page, and a page-change callback tracks later pages. Orientation is freed
 * in onResume and handed back in onPause, and onDestroyView unregisters the callback before
 * dropping the binding.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;
import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentImageGalleryBinding;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.BaseActivity;
import com.altero.pugpigbolt.ui.BaseDialogFragment;
import com.altero.pugpigbolt.ui.actions.ImageGalleryActions;
import com.altero.pugpigbolt.ui.adapter.ImageGalleryAdapter;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGalleryFragment extends BaseDialogFragment implements ImageGalleryActions {

  /**
   * Navigates only when the activity is a TabContainerActivity and the JSON has a non-empty images
   * array; in every other case the call does nothing. The story, if any, travels as its toString
   * form and is rebuilt with new Story(String) in onCreateView.
   */
  public static void start(Activity activity, String finalJSON, Story story) {
    if (activity instanceof TabContainerActivity) {
      JSONArray images = JSONUtils.parse(finalJSON).optJSONArray("images");
      if (images != null && images.length() != 0) {
        ((TabContainerActivity) activity).navigate(NavGraphDirections.actionGlobalImageGalleryFragment()
            .setImageJson(finalJSON)
            .setStoryJson(story != null ? story.toString() : null));
      }
    }
  }

  public static void enableImageViewingForWebView(WebView webView) {
    //javascript to register for images
    String javascript =
            "(function() {\n"
                    + "  function openImage(figId) {\n"
                    + "    var clickedFigure = document.getElementById(figId);\n"
                    + "    if (clickedFigure) {\n"
                    + "      var figInfo = '{ \"images\" : [ ';\n"
                    + "      var figures = [clickedFigure];\n"
                    + "      var groupId = clickedFigure.getAttribute('data-image-group');\n"
                    + "      if (groupId != null && groupId.length != 0) {\n"
                    + "        figures = document.querySelectorAll('figure[data-image-group=\\'' + groupId + '\\']');\n"
                    + "      }\n"
                    + "      var startingImage = 0;\n"
                    + "      for (var i = 0; i < figures.length; i++) {\n"
                    + "        var f = figures[i];\n"
                    + "        if (i != 0) {\n"
                    + "          figInfo += ',';\n"
                    + "        }\n"
                    + "        figInfo += '{ ';\n"
                    + "        if (figId === f.id) {\n"
                    + "          startingImage = i;\n"
                    + "        }\n"
                    + "        figInfo += '\"imageId\" : \"' + (f.id ? f.id : '').replace(/\\\"/gi, '\\\\\\\"') + '\", ';\n"
                    + "        var ie = f.getElementsByTagName('img');\n"
                    + "        figInfo += '\"src\" : \"' + (ie.length ? ie[0].src : '').replace(/\\\"/gi, '\\\\\\\"') + '\", '\n"
                    + "        var ce = f.getElementsByTagName('figcaption');\n"
                    + "        figInfo += '\"caption\" : \"' + (ce.length ? ce[0].textContent : '').replace(/\\\"/gi, '\\\\\\\"') + '\", '\n"
                    + "        var re = f.getElementsByClassName('copyright');\n"
                    + "        figInfo += '\"copyright\" : \"' + (re.length ? re[0].textContent : '').replace(/\\\"/gi, '\\\\\\\"') + '\"'\n"
                    + "        figInfo += '} ';\n"
                    + "      }\n"
                    + "      figInfo += '],';\n"
                    + "      figInfo += '\"initialImage\" : ' + startingImage.toString() + ' }';\n"
                    + "      pugpigBridgeService.openImageGallery(figInfo);\n"
                    + "    }\n"
                    + "  }\n"
                    + "  var figs = document.querySelectorAll('figure');\n"
                    + "  for (var i = 0; i < figs.length; i++) {\n"
                    + "    var fig = figs[i];\n"
                    + "    var figImages = fig.getElementsByTagName('img');\n"
                    + "    if (figImages.length) {\n"
                    + "      var figId = fig.id;\n"
                    + "      if (figId == '') {\n"
                    + "        figId = 'pugpigFigure' + i;\n"
                    + "        fig.setAttribute('id', figId);\n"
                    + "      }\n"
                    + "      if (fig.getAttribute('data-image-nozoom') == null) {\n"
                    + "        fig.addEventListener('gesturechange', function(e) {\n"
                    + "          e.preventDefault();\n"
                    + "          if (e.scale > 1.2) openImage(this.id);\n"
                    + "        }, true);\n"
                    + "        fig.addEventListener('click', function(e) {\n"
                    + "          e.preventDefault();\n"
                    + "          openImage(this.id)\n"
                    + "        }, true);\n"
                    + "      }\n"
                    + "    }\n"
                    + "  }\n"
                    + "}())";

    // The null callback discards the script's result; only the listeners it attaches matter.
    webView.evaluateJavascript(javascript, null);
  }


  /**
   * Non-null only between onCreateView and onDestroyView; setScrollingEnabled checks it so calls
   * after the view is gone are ignored.
   */
  private FragmentImageGalleryBinding binding = null;

  /**
   * Kept so onDestroyView can unregister the same callback instance; stays null when the gallery
   * closes early with no images.
   */
  private ViewPager2.OnPageChangeCallback pageChangedListener;
  /**
   * Story passed to analytics with each screen view; rebuilt from the arguments in onCreateView
   * and cleared in onDestroyView.
   */
  private Story story = null;


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Applies the dialog theme here in onCreate, since setStyle has to run before the dialog is
    // created.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    binding =
        DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_image_gallery,
            container,
            false);
    binding.setTheme(App.getTheme());
    // The pager does not save its own state, so the page shown comes only from the arguments and
    // any saved bundle merged below.
    binding.imagepager.setSaveEnabled(false);

    //this shows and hides system bars
    Window w = requireDialog().getWindow();
    // With no window, the status bar colour and immersive mode are skipped and the gallery still
    // loads.
    if (w != null) {
      ThemeUtils.themeStatusBar(w, App.getTheme().getContent_image_backgroundColour());

      WindowInsetsControllerCompat controllerCompat = WindowCompat.getInsetsController(w, w.getDecorView());
      // With the bars hidden, a swipe from the edge shows them temporarily instead of leaving
      // immersive mode.
      controllerCompat.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

      // Hide the system bars
      controllerCompat.hide(WindowInsetsCompat.Type.systemBars());
    }

    List<ImageGalleryAdapter.GalleryImage> images = new ArrayList<>();
    // -1 marks no usable starting index; it becomes 0 before use.
    int initialImage = -1;

    Bundle argumentBundle;
    // When arguments exist, saved state is copied into that same bundle, so saved keys override
    // navigation arguments of the same name.
    if (getArguments() != null) {
      argumentBundle = getArguments();
    } else {
      argumentBundle = new Bundle();
    }
    Bundle savedBundle = savedInstanceState;
    if (savedBundle != null) {
      argumentBundle.putAll(savedBundle);
    }

    ImageGalleryFragmentArgs args = ImageGalleryFragmentArgs.fromBundle(argumentBundle);

    String storyJson = args.getStoryJson();
    // A missing story JSON leaves story null, and analytics then receives null.
    story = storyJson != null ? new Story(storyJson) : null;

    String imageJson = args.getImageJson();
    if (imageJson != null) {
      JSONObject imageData = JSONUtils.parse(imageJson);

      JSONArray imageArray = imageData.optJSONArray("images");
      if (imageArray != null) {
        for (int i = 0; i < imageArray.length(); i++) {
          JSONObject imageItem = (JSONObject)imageArray.opt(i);
          String src = imageItem.optString("src");
          images.add(new ImageGalleryAdapter.GalleryImage(src, imageItem.optString("caption"), imageItem.optString("copyright")));
        }
      }
      // A missing initialImage defaults to 0; the index stays -1 only when there is no image JSON
      // at all.
      initialImage = imageData.optInt("initialImage", 0);
    }
    // With no images the gallery pops itself off the back stack and returns its layout without an
    // adapter or callback.
    if (images.isEmpty()) {
      FragmentKt.findNavController(this).popBackStack();
      return binding.getRoot();
    }
    // An index past the end falls back to the first image, e.g. 3 images with initialImage 5 gives
    // -1 here and 0 below.
    if (initialImage >= images.size()) {
      initialImage = -1;
    }

    // The adapter receives this fragment as well as the list; nothing is set up if the fragment is
    // no longer attached.
    if (this.isAdded()) {
      binding.imagepager.setAdapter(new ImageGalleryAdapter(this, images));
      if (initialImage == -1) {
        initialImage = 0;
      }
      // Jumps to the start page without animation; the callback is registered only after this
      // jump, so the opening page is tracked explicitly on the next line.
      binding.imagepager.setCurrentItem(initialImage, false);
      trackScreenViewForPosition(images.get(initialImage), initialImage);
      pageChangedListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
          // Reports each later page by its position in the same list given to the adapter.
          trackScreenViewForPosition(images.get(position), position);
        }
      };
      binding.imagepager.registerOnPageChangeCallback(pageChangedListener);
    }

    return binding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only on phones, and only under a BaseActivity, the gallery lets the sensor rotate the screen
    // freely; onPause hands the choice back.
    if (App.getDevice().isPhone()) {
      Activity activity = getActivity();
      if (activity instanceof BaseActivity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    FragmentActivity activity = getActivity();
    // Lets BaseActivity reapply its own orientation rule, undoing the full-sensor setting from
    // onResume.
    if (activity instanceof BaseActivity) {
      ((BaseActivity)activity).revalidateOrientation();
    }
  }


  @Override
  public void onDestroyView() {
    // The callback is unregistered while the pager can still be reached through the binding;
    // binding is null here if onCreateView never ran.
    if (binding != null) {
      if (pageChangedListener != null) {
        //remove the page changed listener
        binding.imagepager.unregisterOnPageChangeCallback(pageChangedListener);
      }

      binding = null;
    }
    story = null;

    super.onDestroyView();
  }

// ImageGalleryActions

  @Override
  public void setScrollingEnabled(boolean enabled) {
    if (binding != null) {
      // Turns swipe paging on or off; called through ImageGalleryActions and ignored once the view
      // is gone.
      binding.imagepager.setUserInputEnabled(enabled);
    }
  }

// Private Methods

  private void trackScreenViewForPosition(ImageGalleryAdapter.GalleryImage image, int position) {
    // Nothing is tracked once the fragment is detached from its activity.
    if (getActivity() == null) {
      return;
    }

    String lastPathComponent = URLUtils.lastPathComponentFromURLString(image.getUrl());
    // When no last path component can be taken from the image URL, the page position names the
    // screen instead, e.g. the third page reports /ImageGallery/2.
    if (lastPathComponent == null) {
      lastPathComponent = String.valueOf(position);
    }
    App.getAnalytics().setScreen("/ImageGallery/" + lastPathComponent, story, null);
  }
}
