/*
 * Binds a six-box personal code screen to a PersonalCodeAccessViewModel. It keeps each box's text
 * and background, the confirm button's enabled state, the error layout, the attempts message and
 * the biometric button's visibility in step with the model's LiveData. Each LiveData is observed
 * under a local id, and a change goes through onFieldChange, which sets that id's bit in
 * dirtyFlags; executeBindings later reads only the values whose bits are set and writes them into
 * the views. In the other direction, text watchers copy each box's typed text back into its
 * segment LiveData, and two click listeners send button presses to the model through onClick.
 * Until a view model is set, a pass shows defaults: empty gray boxes, a disabled confirm button
 * and a hidden error layout and biometric button.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import app.certificate.HtmlTextUtils;
import callback.ViewClickListener;
import androidx.core.content.ContextCompat;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.personalCode.PersonalCodeAccessViewModel;

/**
 * Implements ViewClickListener.ClickHandler so the two button listeners built in the constructor
 * can call back into onClick, each with its own source id.
 */
public class PersonalCodeAccessBindingImpl extends PersonalCodeAccessBinding implements ViewClickListener.ClickHandler {

  /**
   * Maps the layout ids of views that carry no binding expression to slots 12 to 17 of the array
   * mapBindings fills; the bound views fill slots 0 to 11.
   */
  private static final SparseIntArray VIEW_IDS = new SparseIntArray();

  static {
    VIEW_IDS.put(R.id.focusable_view, 12);
    VIEW_IDS.put(R.id.personal_code_container, 13);
    VIEW_IDS.put(R.id.description_title, 14);
    VIEW_IDS.put(R.id.inner_guideline_start, 15);
    VIEW_IDS.put(R.id.guideline_start, 16);
    VIEW_IDS.put(R.id.guideline_end, 17);
  }

  /**
   * Slot 0 of the mapped views, the layout root; it is kept here only so its binding tag can be
   * cleared.
   */
  private final ConstraintLayout rootLayout;

  /**
   * Built once in the constructor with source id 1, which onClick turns into a submitPersonalCode
   * call.
   */
  private final View.OnClickListener confirmClickListener;

  /**
   * Built once in the constructor with source id 2, which onClick turns into a reset call on the
   * view model.
   */
  private final View.OnClickListener biometricClickListener;

  /**
   * Return path of the two-way binding for the third box: on each text change it reads the box's
   * text and stores it in getThirdSegment. With no view model or no LiveData, the edit stays only
   * in the view. setValue wakes the observer registered under id 2, which marks bit 0x4, so the
   * next pass writes that text back into the box and redoes its background.
   */
  private InverseBindingListener thirdInputListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String text = TextViewBindingAdapter.getTextString(thirdInput);
      // The field is read into a local once so the null check and the call see the same view
      // model, even if setViewModel runs in between.
      PersonalCodeAccessViewModel object = viewModel;
      if (object != null) {
        MutableLiveData<String> liveData = object.getThirdSegment();
        if (liveData != null) {
          liveData.setValue(text);
        }
      }
    }
  };

  /**
   * Same return path as thirdInputListener, for the fourth box into getFourthSegment; the observer
   * it wakes marks bit 0x20.
   */
  private InverseBindingListener fourthInputListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String text = TextViewBindingAdapter.getTextString(fourthInput);
      PersonalCodeAccessViewModel object = viewModel;
      if (object != null) {
        MutableLiveData<String> liveData = object.getFourthSegment();
        if (liveData != null) {
          liveData.setValue(text);
        }
      }
    }
  };

  /**
   * Same return path for the second box into getSecondSegment; the observer it wakes marks bit
   * 0x8.
   */
  private InverseBindingListener secondInputListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String text = TextViewBindingAdapter.getTextString(secondInput);
      PersonalCodeAccessViewModel object = viewModel;
      if (object != null) {
        MutableLiveData<String> liveData = object.getSecondSegment();
        if (liveData != null) {
          liveData.setValue(text);
        }
      }
    }
  };

  /**
   * Same return path for the first box into getFirstSegment; the observer it wakes marks bit 0x2.
   */
  private InverseBindingListener firstInputListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String text = TextViewBindingAdapter.getTextString(firstInput);
      PersonalCodeAccessViewModel object = viewModel;
      if (object != null) {
        MutableLiveData<String> liveData = object.getFirstSegment();
        if (liveData != null) {
          liveData.setValue(text);
        }
      }
    }
  };

  /**
   * Same return path for the fifth box into getFifthSegment; the observer it wakes marks bit
   * 0x200.
   */
  private InverseBindingListener fifthInputListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String text = TextViewBindingAdapter.getTextString(fifthInput);
      PersonalCodeAccessViewModel object = viewModel;
      if (object != null) {
        MutableLiveData<String> liveData = object.getFifthSegment();
        if (liveData != null) {
          liveData.setValue(text);
        }
      }
    }
  };

  /**
   * Same return path for the sixth box into getSixthSegment; the observer it wakes marks bit 0x40.
   */
  private InverseBindingListener sixthInputListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      String text = TextViewBindingAdapter.getTextString(sixthInput);
      PersonalCodeAccessViewModel object = viewModel;
      if (object != null) {
        MutableLiveData<String> liveData = object.getSixthSegment();
        if (liveData != null) {
          liveData.setValue(text);
        }
      }
    }
  };

  // Bits of the bindings that need evaluating again
  private long dirtyFlags = -1L;

  /**
   * mapBindings walks the inflated view tree and fills an 18-slot array: tagged views go by their
   * tag index and the rest by VIEW_IDS.
   */
  public PersonalCodeAccessBindingImpl(DataBindingComponent component, View view) {
    this(component, view, ViewDataBinding.mapBindings(component, view, 18, null, VIEW_IDS));
  }

  /**
   * Hands the mapped views to the superclass along with 10, the number of LiveData local ids (0 to
   * 9) this class observes.
   */
  private PersonalCodeAccessBindingImpl(DataBindingComponent component, View view,
      Object[] bindings) {
    super(component, view, 10, (AppCompatTextView) bindings[8],
        (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[14],
        (ConstraintLayout) bindings[7], (AppCompatEditText) bindings[5],
        (AppCompatEditText) bindings[1], (LinearLayoutCompat) bindings[12],
        (AppCompatEditText) bindings[4], (Guideline) bindings[17],
        (Guideline) bindings[16], (Guideline) bindings[15],
        (AppCompatTextView) bindings[10], (ConstraintLayout) bindings[13],
        (AppCompatEditText) bindings[2], (AppCompatEditText) bindings[6],
        (AppCompatEditText) bindings[3], (AppCompatTextView) bindings[11]);
    // Clears the binding tags that let mapBindings find these views.
    this.attemptsText.setTag(null);
    this.descriptionSubtitle.setTag(null);
    this.errorLayout.setTag(null);
    this.thirdInput.setTag(null);
    this.fourthInput.setTag(null);
    this.secondInput.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.confirmButton.setTag(null);
    this.firstInput.setTag(null);
    this.fifthInput.setTag(null);
    this.sixthInput.setTag(null);
    this.biometricButton.setTag(null);
    // Stores this binding on the root view so it can be looked up from that view later.
    setRootTag(view);
    // The numbers 2 and 1 are the sourceId values onClick receives. Both listeners are attached to
    // their buttons in the full-rebind pass that invalidateAll schedules.
    this.biometricClickListener = new ViewClickListener(this, 2);
    this.confirmClickListener = new ViewClickListener(this, 1);
    // Sets dirtyFlags to the full-rebind bit 0x1000, replacing the -1 initial value, and schedules
    // the first executeBindings.
    invalidateAll();
  }

  /**
   * Reached through onFieldChange for local id 8. The marked bit sends the next pass into the
   * attempts branch, which rebuilds the attempts text and sets it.
   */
  private boolean onChangeAttemptsMessage(MutableLiveData<String> observable, int index) {
    // Only field id 0 marks the attempts message bit 0x100. Any other id returns false as not handled. The
    // other onChange handlers follow the same rule with their own bit.
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  /**
   * Local id 2. Bit 0x4 makes the next pass reread the third segment, set the third box's text and
   * redo its background under mask 0x1884.
   */
  private boolean onChangeThirdText(MutableLiveData<String> observable, int index) {
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  /**
   * Local id 5. Bit 0x20 makes the next pass reread the fourth segment, set the fourth box's text
   * and redo its background under mask 0x18a0.
   */
  private boolean onChangeFourthText(MutableLiveData<String> observable, int index) {
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  /**
   * Local id 3. Bit 0x8 makes the next pass reread the second segment, set the second box's text
   * and redo its background under mask 0x1888.
   */
  private boolean onChangeSecondText(MutableLiveData<String> observable, int index) {
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  /**
   * Local id 0. Bit 0x1 feeds only mask 0x1801, so the next pass recomputes just the biometric
   * button's visibility.
   */
  private boolean onChangeBiometricAllowed(MutableLiveData<Boolean> observable, int index) {
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  /**
   * Local id 4. Bit 0x10 feeds only mask 0x1810, so the next pass touches just the confirm
   * button's enabled state.
   */
  private boolean onChangeEnabledFlag(MediatorLiveData<Boolean> observable, int index) {
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  /**
   * Local id 7. Bit 0x80 is in the error layout's mask and in all six background masks, so a
   * change of the red flag repaints every box and shows or hides the error layout.
   */
  private boolean onChangeRedFlag(MutableLiveData<Boolean> observable, int index) {
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }

  /**
   * Local id 1. Bit 0x2 makes the next pass reread the first segment, set the first box's text and
   * redo its background under mask 0x1882.
   */
  private boolean onChangeFirstText(MutableLiveData<String> observable, int index) {
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  /**
   * Local id 9. Bit 0x200 makes the next pass reread the fifth segment, set the fifth box's text
   * and redo its background under mask 0x1a80.
   */
  private boolean onChangeFifthText(MutableLiveData<String> observable, int index) {
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }

  /**
   * Local id 6. Bit 0x40 makes the next pass reread the sixth segment, set the sixth box's text
   * and redo its background under mask 0x18c0.
   */
  private boolean onChangeSixthText(MutableLiveData<String> observable, int index) {
    if (index == 0) {
      synchronized (this) {
        this.dirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }

  /**
   * Generic setter for this layout's variables: id 3 is the movement method and id 5 the view
   * model. Any other id returns false, and a value of the wrong type for id 3 or 5 fails its cast
   * with ClassCastException.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (3 == variableId) {
      setMovementMethod((LinkMovementMethod) variable);
      return true;
    }
    if (5 != variableId) {
      return false;
    }
    setViewModel((PersonalCodeAccessViewModel) variable);
    return true;
  }

  /**
   * Bit 0x400 feeds only mask 0x1400, the subtitle's movement method. It is outside 0x1bff, so a
   * pass started by this setter alone reads nothing from the view model.
   */
  @Override
  public void setMovementMethod(LinkMovementMethod movementMethod) {
    this.movementMethod = movementMethod;

    synchronized (this) {
      this.dirtyFlags |= 0x400L;
    }

    // Notifies observers of property 3 on this binding, then schedules executeBindings.
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  /**
   * Bit 0x800 is in every mask that reads the view model. A new or null view model therefore makes
   * the next pass fetch each LiveData again, move each observation over to it and refresh every
   * view that depends on the model.
   */
  @Override
  public void setViewModel(PersonalCodeAccessViewModel viewModel) {
    this.viewModel = viewModel;

    synchronized (this) {
      this.dirtyFlags |= 0x800L;
    }

    notifyPropertyChanged(5);
    super.requestRebind();
  }

  /**
   * Assigns 0x1000 instead of OR-ing it in. Every mask in executeBindings contains 0x1000, so the
   * bits this overwrites would be covered anyway.
   */
  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.dirtyFlags = 0x1000L;
    }
    requestRebind();
  }

  @Override
  public final void onClick(int sourceId, View view) {
    // Id 1 comes from the confirm button's listener and id 2 from the biometric button's. Clicks do
    // nothing while the view model is null.
    if (sourceId == 1) {
      // The view model is copied into a local so the null check and the call act on the same
      // object.
      PersonalCodeAccessViewModel object = viewModel;
      if (object != null) {
        object.submitPersonalCode();
      }
    } else if (sourceId == 2) {
      PersonalCodeAccessViewModel object = viewModel;
      if (object != null) {
        object.reset();
      }
    }
  }

  @Override
  protected void executeBindings() {
    // dirtyFlags bit (1 << n) marks the LiveData registered under local id n: 0 biometrics allowed,
    // 1 first text, 2 third, 3 second, 4 enabled flag, 5 fourth, 6 sixth, 7 red flag, 8 attempts, 9
    // fifth. 0x400 is the movement method, 0x800 the view model and 0x1000 a full rebind. Every
    // mask below ORs in 0x1800, so a new view model or invalidateAll refreshes every view.
    long flags;
    // Takes a snapshot of the flags and clears them under the lock. A LiveData change that arrives
    // while this pass runs sets fresh bits and leads to another pass, so it is not lost.
    synchronized (this) {
      flags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    }
    // Both variables are read once, so the whole pass works with a single view model and movement
    // method even if a setter runs meanwhile.
    LinkMovementMethod movementMethod = this.movementMethod;
    PersonalCodeAccessViewModel viewModel = this.viewModel;
    LiveData thirdTextData;
    boolean enabled;
    boolean showRed;
    LiveData secondTextData;
    LiveData sixthTextData;
    LiveData fourthTextData;
    SpannableStringBuilder attemptsMessage;
    LiveData firstTextData;
    int errorVisibility;
    String fourthText;
    String thirdText;
    String secondText;
    LiveData fifthTextData;
    int biometricVisibility;
    String sixthText;
    String fifthText;
    String firstText;

    // 0x1bff is every source bit except 0x400, so a pass caused only by setMovementMethod skips
    // all view-model reads. For example, flags 0x400 gives 0x1bff & 0x400 = 0, and control falls
    // to the else branch.
    if ((0x1bffL & flags) != 0L) {
      long visibleBits = flags & 0x1801L;
      if (visibleBits != 0L) {
        LiveData biometricAllowedData;
        if (viewModel != null) {
          biometricAllowedData = viewModel.getBiometricAllowed();
        } else {
          biometricAllowedData = null;
        }
        // Passing the current LiveData, or null when there is no view model, moves observation id
        // 0 onto it and drops any earlier one. Its later changes then come back through
        // onFieldChange case 0.
        updateLiveDataRegistration(0, biometricAllowedData);
        // safeUnbox turns a null view model or null value into false, and that hides the biometric
        // button.
        boolean visible = ViewDataBinding.safeUnbox(
            biometricAllowedData != null ? (Boolean) biometricAllowedData.getValue() : null);
        if (visibleBits != 0L) {
          flags |= visible ? 17179869184L : 8589934592L;
        }
        if (!visible) {
          biometricVisibility = View.GONE;
        } else {
          biometricVisibility = View.VISIBLE;
        }
      } else {
        // Placeholder only: the biometric button's visibility is written only under 0x1801, and
        // whenever that mask matches, the branch above has computed the real value.
        biometricVisibility = 0;
      }
      if ((flags & 0x1802L) != 0L) {
        if (viewModel != null) {
          firstTextData = viewModel.getFirstSegment();
        } else {
          firstTextData = null;
        }
        // Each registration id here must match the onFieldChange case and the bit its handler
        // sets; for the first box that is id 1 and bit 0x2.
        updateLiveDataRegistration(1, firstTextData);
        if (firstTextData != null) {
          firstText = (String) firstTextData.getValue();
        } else {
          firstText = null;
        }
      } else {
        firstTextData = null;
        firstText = null;
      }
      if ((flags & 0x1804L) != 0L) {
        if (viewModel != null) {
          thirdTextData = viewModel.getThirdSegment();
        } else {
          thirdTextData = null;
        }
        updateLiveDataRegistration(2, thirdTextData);
        if (thirdTextData != null) {
          thirdText = (String) thirdTextData.getValue();
        } else {
          thirdText = null;
        }
      } else {
        thirdTextData = null;
        thirdText = null;
      }
      if ((flags & 0x1808L) != 0L) {
        if (viewModel != null) {
          secondTextData = viewModel.getSecondSegment();
        } else {
          secondTextData = null;
        }
        updateLiveDataRegistration(3, secondTextData);
        if (secondTextData != null) {
          secondText = (String) secondTextData.getValue();
        } else {
          secondText = null;
        }
      } else {
        secondTextData = null;
        secondText = null;
      }
      if ((flags & 0x1810L) != 0L) {
        LiveData enabledFlag;
        if (viewModel != null) {
          // The confirm button follows getAllSegmentsFilled. A missing view model or a null value
          // unboxes to false and leaves the button disabled.
          enabledFlag = viewModel.getAllSegmentsFilled();
        } else {
          enabledFlag = null;
        }
        updateLiveDataRegistration(4, enabledFlag);
        enabled = ViewDataBinding.safeUnbox(
            enabledFlag != null ? (Boolean) enabledFlag.getValue() : null);
      } else {
        enabled = false;
      }
      if ((flags & 0x1820L) != 0L) {
        if (viewModel != null) {
          fourthTextData = viewModel.getFourthSegment();
        } else {
          fourthTextData = null;
        }
        updateLiveDataRegistration(5, fourthTextData);
        if (fourthTextData != null) {
          fourthText = (String) fourthTextData.getValue();
        } else {
          fourthText = null;
        }
      } else {
        fourthTextData = null;
        fourthText = null;
      }
      if ((flags & 0x1840L) != 0L) {
        if (viewModel != null) {
          sixthTextData = viewModel.getSixthSegment();
        } else {
          sixthTextData = null;
        }
        updateLiveDataRegistration(6, sixthTextData);
        if (sixthTextData != null) {
          sixthText = (String) sixthTextData.getValue();
        } else {
          sixthText = null;
        }
      } else {
        sixthTextData = null;
        sixthText = null;
      }
      // 0x1aee is the red flag plus every box's text bit. Each box's background depends on the red
      // flag and, when that flag is off, on whether the box is empty.
      if ((flags & 0x1aeeL) != 0L) {
        LiveData redFlag;
        if (viewModel != null) {
          redFlag = viewModel.getInputError();
        } else {
          redFlag = null;
        }
        updateLiveDataRegistration(7, redFlag);
        showRed = ViewDataBinding.safeUnbox(redFlag != null ? (Boolean) redFlag.getValue() : null);
        // For each box whose text or the red flag changed, one of two scratch bits records the
        // choice. The lower bit (0x8000 for the third box) means not red and leads into that box's
        // empty-or-filled drawable step below; the upper bit means red_box is used directly.
        if ((flags & 0x1884L) != 0L) {
          if (showRed) {
            flags |= 0x10000L;
          } else {
            flags |= 0x8000L;
          }
        }
        if ((flags & 0x1a80L) != 0L) {
          if (showRed) {
            flags |= 0x40000L;
          } else {
            flags |= 0x20000L;
          }
        }
        if ((flags & 0x1880L) != 0L) {
          flags |= showRed ? 16777216L : 8388608L;
        }
        if ((flags & 0x18c0L) != 0L) {
          if (showRed) {
            flags |= 0x4000000L;
          } else {
            flags |= 0x2000000L;
          }
        }
        if ((flags & 0x1888L) != 0L) {
          if (showRed) {
            flags |= 0x10000000L;
          } else {
            flags |= 0x8000000L;
          }
        }
        // Example: if only the first box's text changed (flags 0x2) and the red flag is false,
        // 0x1882 matches and 0x80000000 is set. Only the first box then gets a new gray or blue
        // background.
        if ((flags & 0x1882L) != 0L) {
          if (showRed) {
            flags |= 0x100000000L;
          } else {
            flags |= 0x80000000L;
          }
        }
        if ((flags & 0x18a0L) != 0L) {
          if (showRed) {
            flags |= 0x10000000000L;
          } else {
            flags |= 0x8000000000L;
          }
        }
        // The error layout is GONE unless the red flag is true. A null view model or null
        // value unboxes to false and hides it.
        if ((flags & 0x1880L) != 0L && !showRed) {
          errorVisibility = View.GONE;
        } else {
          errorVisibility = View.VISIBLE;
        }
      } else {
        // Placeholders for a pass that touches neither the red flag nor any box's text; the views
        // that would use them are not written in that pass.
        showRed = false;
        errorVisibility = 0;
      }
      if ((flags & 0x1900L) != 0L) {
        LiveData attemptsData;
        if (viewModel != null) {
          attemptsData = viewModel.getAttemptsMessage();
        } else {
          attemptsData = null;
        }
        updateLiveDataRegistration(8, attemptsData);
        // HtmlTextUtils.fromHtml turns the attempts string into the styled text later set on
        // attemptsText; with no view model it receives null.
        attemptsMessage = HtmlTextUtils.fromHtml(attemptsData != null ? (String) attemptsData.getValue() : null);
      } else {
        attemptsMessage = null;
      }
      if ((flags & 0x1a00L) != 0L) {
        if (viewModel != null) {
          fifthTextData = viewModel.getFifthSegment();
        } else {
          fifthTextData = null;
        }
        updateLiveDataRegistration(9, fifthTextData);
        if (fifthTextData != null) {
          fifthText = (String) fifthTextData.getValue();
        } else {
          fifthText = null;
        }
      } else {
        fifthText = null;
        fifthTextData = null;
      }
    } else {
      // Only 0x400 can be set here, and the only view written afterwards is the subtitle's
      // movement method.
      fifthText = null;
      attemptsMessage = null;
      fifthTextData = null;
      thirdTextData = null;
      errorVisibility = 0;
      enabled = false;
      biometricVisibility = 0;
      firstTextData = null;
      fourthTextData = null;
      fourthText = null;
      sixthTextData = null;
      sixthText = null;
      showRed = false;
      secondTextData = null;
      secondText = null;
      firstText = null;
      thirdText = null;
    }
    // Reached only when the first box is not red. The LiveData is fetched again because a pass
    // started only by the red flag leaves firstText null above. Example: the red flag turns false
    // with flags 0x80, so the 0x1802 branch is skipped and this step reads the first segment's
    // current value to pick gray_box when it is empty or blue_box when it is filled.
    long firstEmptyBits = flags & 0x80000000L;
    Drawable firstDrawable;
    if (firstEmptyBits != 0L) {
      if (viewModel != null) {
        firstTextData = viewModel.getFirstSegment();
      }
      updateLiveDataRegistration(1, firstTextData);
      if (firstTextData != null) {
        firstText = (String) firstTextData.getValue();
      }
      boolean empty = TextUtils.isEmpty(firstText);
      // Whether the text is entered decides the colour
      if (firstEmptyBits != 0L) {
        flags |= empty ? 1073741824L : 536870912L;
      }
      Context context;
      int drawableId;
      // The drawable with the box's default background colour
      if (empty) {
        context = firstInput.getContext();
        drawableId = R.drawable.gray_box;
      } else {
        context = firstInput.getContext();
        drawableId = R.drawable.blue_box;
      }
      firstDrawable = ContextCompat.getDrawable(context, drawableId);
    } else {
      firstDrawable = null;
    }
    // Same empty-or-filled choice for the third box, reached through bit 0x8000 from the not-red
    // case of mask 0x1884.
    long thirdEmptyBits = flags & 0x8000L;
    Drawable thirdDrawable;
    if (thirdEmptyBits != 0L) {
      if (viewModel != null) {
        thirdTextData = viewModel.getThirdSegment();
      }
      updateLiveDataRegistration(2, thirdTextData);
      if (thirdTextData != null) {
        thirdText = (String) thirdTextData.getValue();
      }
      boolean empty = TextUtils.isEmpty(thirdText);
      if (thirdEmptyBits != 0L) {
        flags |= empty ? 274877906944L : 137438953472L;
      }
      Context context;
      int drawableId;
      if (empty) {
        context = thirdInput.getContext();
        drawableId = R.drawable.gray_box;
      } else {
        context = thirdInput.getContext();
        drawableId = R.drawable.blue_box;
      }
      thirdDrawable = ContextCompat.getDrawable(context, drawableId);
    } else {
      thirdDrawable = null;
    }
    // Same choice for the second box, reached through bit 0x8000000 from the not-red case of mask
    // 0x1888.
    long secondEmptyBits = flags & 0x8000000L;
    Drawable secondDrawable;
    if (secondEmptyBits != 0L) {
      // With no view model this keeps secondTextData, which is null in that case, so the box
      // counts as empty and gets gray_box.
      LiveData secondData = viewModel != null ? viewModel.getSecondSegment() : secondTextData;
      updateLiveDataRegistration(3, secondData);
      if (secondData != null) {
        secondText = (String) secondData.getValue();
      }
      boolean empty = TextUtils.isEmpty(secondText);
      if (secondEmptyBits != 0L) {
        flags |= empty ? 16384L : 8192L;
      }
      Context context;
      int drawableId;
      if (empty) {
        context = secondInput.getContext();
        drawableId = R.drawable.gray_box;
      } else {
        context = secondInput.getContext();
        drawableId = R.drawable.blue_box;
      }
      secondDrawable = ContextCompat.getDrawable(context, drawableId);
    } else {
      secondDrawable = null;
    }
    // Same choice for the fourth box, reached through bit 0x8000000000 from the not-red case of
    // mask 0x18a0.
    long fourthEmptyBits = flags & 0x8000000000L;
    Drawable fourthDrawable;
    if (fourthEmptyBits != 0L) {
      if (viewModel != null) {
        fourthTextData = viewModel.getFourthSegment();
      }
      updateLiveDataRegistration(5, fourthTextData);
      if (fourthTextData != null) {
        fourthText = (String) fourthTextData.getValue();
      }
      boolean empty = TextUtils.isEmpty(fourthText);
      if (fourthEmptyBits != 0L) {
        flags |= empty ? 1048576L : 524288L;
      }
      Context context;
      int drawableId;
      if (empty) {
        context = fourthInput.getContext();
        drawableId = R.drawable.gray_box;
      } else {
        context = fourthInput.getContext();
        drawableId = R.drawable.blue_box;
      }
      fourthDrawable = ContextCompat.getDrawable(context, drawableId);
    } else {
      fourthDrawable = null;
    }
    // Same choice for the sixth box, reached through bit 0x2000000 from the not-red case of mask
    // 0x18c0.
    long sixthEmptyBits = flags & 0x2000000L;
    Drawable sixthDrawable;
    if (sixthEmptyBits != 0L) {
      if (viewModel != null) {
        sixthTextData = viewModel.getSixthSegment();
      }
      updateLiveDataRegistration(6, sixthTextData);
      if (sixthTextData != null) {
        sixthText = (String) sixthTextData.getValue();
      }
      boolean empty = TextUtils.isEmpty(sixthText);
      if (sixthEmptyBits != 0L) {
        flags |= empty ? 4194304L : 2097152L;
      }
      Context context;
      int drawableId;
      if (empty) {
        context = sixthInput.getContext();
        drawableId = R.drawable.gray_box;
      } else {
        context = sixthInput.getContext();
        drawableId = R.drawable.blue_box;
      }
      sixthDrawable = ContextCompat.getDrawable(context, drawableId);
    } else {
      sixthDrawable = null;
    }
    // Same choice for the fifth box, reached through bit 0x20000 from the not-red case of mask
    // 0x1a80.
    long fifthEmptyBits = 0x20000L & flags;
    Drawable fifthDrawable;
    if (fifthEmptyBits != 0L) {
      if (viewModel != null) {
        fifthTextData = viewModel.getFifthSegment();
      }
      updateLiveDataRegistration(9, fifthTextData);
      if (fifthTextData != null) {
        fifthText = (String) fifthTextData.getValue();
      }
      boolean empty = TextUtils.isEmpty(fifthText);
      if (fifthEmptyBits != 0L) {
        flags |= empty ? 68719476736L : 34359738368L;
      }
      Context context;
      int drawableId;
      if (empty) {
        context = fifthInput.getContext();
        drawableId = R.drawable.gray_box;
      } else {
        context = fifthInput.getContext();
        drawableId = R.drawable.blue_box;
      }
      fifthDrawable = ContextCompat.getDrawable(context, drawableId);
    } else {
      fifthDrawable = null;
    }
    // With the error flag set the input fields get the red background
    long thirdBackgroundBits = flags & 0x1884L;
    // When the box's mask matches, the background is red_box if the red flag is true and otherwise
    // the gray or blue drawable picked above. When the mask does not match, the value is null and
    // the background is left as it is.
    Drawable thirdBackground = thirdBackgroundBits != 0L ? showRed
        ? ContextCompat.getDrawable(thirdInput.getContext(), R.drawable.red_box) : thirdDrawable
        : null;
    long fifthBackgroundBits = flags & 0x1a80L;
    Drawable fifthBackground = fifthBackgroundBits != 0L ? showRed
        ? ContextCompat.getDrawable(fifthInput.getContext(), R.drawable.red_box) : fifthDrawable
        : null;
    long sixthBackgroundBits = flags & 0x18c0L;
    Drawable sixthBackground = sixthBackgroundBits != 0L ? showRed
        ? ContextCompat.getDrawable(sixthInput.getContext(), R.drawable.red_box) : sixthDrawable
        : null;
    long secondBackgroundBits = flags & 0x1888L;
    Drawable secondBackground = secondBackgroundBits != 0L ? showRed
        ? ContextCompat.getDrawable(secondInput.getContext(), R.drawable.red_box) : secondDrawable
        : null;
    long firstBackgroundBits = flags & 0x1882L;
    Drawable firstBackground;
    if (firstBackgroundBits != 0L) {
      firstBackground = showRed
          ? ContextCompat.getDrawable(firstInput.getContext(), R.drawable.red_box) : firstDrawable;
    } else {
      firstBackground = null;
    }
    long fourthBackgroundBits = flags & 0x18a0L;
    Drawable fourthBackground = fourthBackgroundBits != 0L ? showRed
        ? ContextCompat.getDrawable(fourthInput.getContext(), R.drawable.red_box) : fourthDrawable
        : null;
    // The attempts text is written when its LiveData changed, the view model changed or on a full
    // rebind.
    if ((flags & 0x1900L) != 0L) {
      TextViewBindingAdapter.setText(this.attemptsText, attemptsMessage);
    }
    // Only a full rebind sets the subtitle and attaches the six text watchers and the two click
    // listeners, so they are attached once per invalidateAll and not on every model change.
    if ((flags & 0x1000L) != 0L) {
      AppCompatTextView subtitleView = this.descriptionSubtitle;
      TextViewBindingAdapter.setText(subtitleView, HtmlTextUtils.fromHtml(subtitleView.getResources().getString(
          R.string.personal_code_access_description_subtitle)));
      // Each input's watcher writes back into the LiveData with the same name as the input. The
      // listener field names do not follow that order; thirdInputListener serves the third input
      // and firstInputListener the first.
      TextViewBindingAdapter.setTextWatcher(thirdInput, null, null, null, thirdInputListener);
      TextViewBindingAdapter.setTextWatcher(fourthInput, null, null, null, fourthInputListener);
      TextViewBindingAdapter.setTextWatcher(secondInput, null, null, null, secondInputListener);
      this.confirmButton.setOnClickListener(confirmClickListener);
      TextViewBindingAdapter.setTextWatcher(firstInput, null, null, null, firstInputListener);
      TextViewBindingAdapter.setTextWatcher(fifthInput, null, null, null, fifthInputListener);
      TextViewBindingAdapter.setTextWatcher(sixthInput, null, null, null, sixthInputListener);
      this.biometricButton.setOnClickListener(biometricClickListener);
    }
    // The movement method is applied when it changes or on a full rebind; a new view model alone
    // does not apply it again.
    if ((flags & 0x1400L) != 0L) {
      this.descriptionSubtitle.setMovementMethod(movementMethod);
    }
    // The error layout's visibility is written when the red flag changed, the view model changed
    // or on a full rebind.
    if ((flags & 0x1880L) != 0L) {
      this.errorLayout.setVisibility(errorVisibility);
    }
    // Each box's background and text are written only when their own mask matched, so a change
    // elsewhere leaves the box untouched.
    if (thirdBackgroundBits != 0L) {
      ViewBindingAdapter.setBackground(thirdInput, thirdBackground);
    }
    if ((flags & 0x1804L) != 0L) {
      TextViewBindingAdapter.setText(thirdInput, thirdText);
    }
    if (fourthBackgroundBits != 0L) {
      ViewBindingAdapter.setBackground(fourthInput, fourthBackground);
    }
    if ((flags & 0x1820L) != 0L) {
      TextViewBindingAdapter.setText(fourthInput, fourthText);
    }
    if (secondBackgroundBits != 0L) {
      ViewBindingAdapter.setBackground(secondInput, secondBackground);
    }
    if ((flags & 0x1808L) != 0L) {
      TextViewBindingAdapter.setText(secondInput, secondText);
    }
    // The enabled state is written only when the all-filled flag, the view model or a full rebind
    // calls for it.
    if ((flags & 0x1810L) != 0L) {
      this.confirmButton.setEnabled(enabled);
    }
    if (firstBackgroundBits != 0L) {
      ViewBindingAdapter.setBackground(firstInput, firstBackground);
    }
    if ((flags & 0x1802L) != 0L) {
      TextViewBindingAdapter.setText(firstInput, firstText);
    }
    if (fifthBackgroundBits != 0L) {
      ViewBindingAdapter.setBackground(fifthInput, fifthBackground);
    }
    if ((flags & 0x1a00L) != 0L) {
      TextViewBindingAdapter.setText(fifthInput, fifthText);
    }
    if (sixthBackgroundBits != 0L) {
      ViewBindingAdapter.setBackground(sixthInput, sixthBackground);
    }
    if ((flags & 0x1840L) != 0L) {
      TextViewBindingAdapter.setText(sixthInput, sixthText);
    }
    // The biometric button's visibility is written only under 0x1801, where the value computed
    // above is View.GONE or View.VISIBLE.
    if ((flags & 0x1801L) != 0L) {
      this.biometricButton.setVisibility(biometricVisibility);
    }
  }

  /**
   * Reads the flags under the same lock the writers use, so it reports true while any bit waits
   * for executeBindings, including one set after the last pass began.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0L;
    }
  }

  /**
   * Called when an observed LiveData changes, with the local id it was registered under in
   * executeBindings. Each case casts to the type registered for that id. A true return means a
   * dirty bit was set and a rebind follows; an unknown id returns false.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onChangeBiometricAllowed((MutableLiveData) object, fieldId);
      case 1:
        return onChangeFirstText((MutableLiveData) object, fieldId);
      case 2:
        return onChangeThirdText((MutableLiveData) object, fieldId);
      case 3:
        return onChangeSecondText((MutableLiveData) object, fieldId);
      case 4:
        return onChangeEnabledFlag((MediatorLiveData) object, fieldId);
      case 5:
        return onChangeFourthText((MutableLiveData) object, fieldId);
      case 6:
        return onChangeSixthText((MutableLiveData) object, fieldId);
      case 7:
        return onChangeRedFlag((MutableLiveData) object, fieldId);
      case 8:
        return onChangeAttemptsMessage((MutableLiveData) object, fieldId);
      case 9:
        return onChangeFifthText((MutableLiveData) object, fieldId);
      default:
        return false;
    }
  }
}
