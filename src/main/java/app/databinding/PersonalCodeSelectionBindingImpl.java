/*
 * Keeps a six-box personal-code entry screen in step with its view model in both directions. Going
 * forward, each of ten observed LiveData values (six code parts, three rule flags and form
 * validity) sets its own bit in dirtyFlags when it emits. executeBindings then runs only the
 * sections whose bits are set, re-reading that LiveData and updating the box text and background,
 * a rule's icon and label colour, or the Next button's enabled state. Going back, text watchers
 * installed on the first full pass push each edit into the matching part LiveData through the
 * InverseBindingListeners. dirtyFlags is shared between threads and is only touched while
 * synchronized on this.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MediatorLiveData;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.personalCode.PersonalCodeSelectionViewModel;

public class PersonalCodeSelectionBindingImpl extends PersonalCodeSelectionBinding {

    /**
     * Maps the layout ids of views that carry no binding expression to their slots in the bindings
     * array. Slots 14 to 23 come from here, and slots 0 to 13 belong to the views that do carry
     * expressions.
     */
    @Nullable
    private static final SparseIntArray viewIdIndexMap;

    static {
        // Filled once when the class loads and only read afterwards by mapBindings in the public
        // constructor.
        viewIdIndexMap = new SparseIntArray();
        viewIdIndexMap.put(R.id.focusable_view, 14);
        viewIdIndexMap.put(R.id.description_title, 15);
        viewIdIndexMap.put(R.id.description_subtitle, 16);
        viewIdIndexMap.put(R.id.personal_code_container, 17);
        viewIdIndexMap.put(R.id.clCloud, 18);
        viewIdIndexMap.put(R.id.personal_code_validation_title, 19);
        viewIdIndexMap.put(R.id.abort_button, 20);
        viewIdIndexMap.put(R.id.inner_guideline_start, 21);
        viewIdIndexMap.put(R.id.guideline_start, 22);
        viewIdIndexMap.put(R.id.guideline_end, 23);
    }

    /**
     * Root view of the layout, taken from slot 0. It is kept here because the superclass receives
     * only the views passed to it.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Runs when inputOne's text changes and writes the new text into the view model's first code
     * part. That write makes the LiveData emit, which sets bit 0x1 and sends the text back to the
     * box on the next rebind. TextViewBindingAdapter.setText leaves the view alone when the text
     * is unchanged, so this round trip does not repeat.
     */
    private InverseBindingListener inputOneListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // getTextString turns the current editable text into a String.
            String text = TextViewBindingAdapter.getTextString(inputOne);
            // The view model is copied to a local so a concurrent setViewModel cannot swap it
            // between the null check and the use. With no view model, or when it returns no
            // LiveData, the edit is dropped.
            PersonalCodeSelectionViewModel vm = viewModel;
            if (vm != null) {
                MutableLiveData<String> value = vm.getPersonalCodePart1();
                if (value != null) {
                    value.setValue(text);
                }
            }
        }
    };

    /**
     * Same write-back for inputTwo into getPersonalCodePart2().
     */
    private InverseBindingListener inputTwoListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(inputTwo);
            PersonalCodeSelectionViewModel vm = viewModel;
            if (vm != null) {
                MutableLiveData<String> value = vm.getPersonalCodePart2();
                if (value != null) {
                    value.setValue(text);
                }
            }
        }
    };

    /**
     * Same write-back for inputThree into getPersonalCodePart3().
     */
    private InverseBindingListener inputThreeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(inputThree);
            PersonalCodeSelectionViewModel vm = viewModel;
            if (vm != null) {
                MutableLiveData<String> value = vm.getPersonalCodePart3();
                if (value != null) {
                    value.setValue(text);
                }
            }
        }
    };

    /**
     * Same write-back for inputFour into getPersonalCodePart4().
     */
    private InverseBindingListener inputFourListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(inputFour);
            PersonalCodeSelectionViewModel vm = viewModel;
            if (vm != null) {
                MutableLiveData<String> value = vm.getPersonalCodePart4();
                if (value != null) {
                    value.setValue(text);
                }
            }
        }
    };

    /**
     * Same write-back for inputFive into getPersonalCodePart5().
     */
    private InverseBindingListener inputFiveListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(inputFive);
            PersonalCodeSelectionViewModel vm = viewModel;
            if (vm != null) {
                MutableLiveData<String> value = vm.getPersonalCodePart5();
                if (value != null) {
                    value.setValue(text);
                }
            }
        }
    };

    /**
     * Same write-back for inputSix into getPersonalCodePart6().
     */
    private InverseBindingListener inputSixListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(inputSix);
            PersonalCodeSelectionViewModel vm = viewModel;
            if (vm != null) {
                MutableLiveData<String> value = vm.getPersonalCodePart6();
                if (value != null) {
                    value.setValue(text);
                }
            }
        }
    };

    // Bits 0x1-0x200: observed LiveData fields, 0x400: view model, 0x800: full rebind;
    // higher bits record which branch of each conditional was taken.
    private long dirtyFlags = -1L;

    /**
     * Public entry point. mapBindings walks the inflated tree into an array of 24 views, indexed
     * by binding tag or through viewIdIndexMap.
     */
    public PersonalCodeSelectionBindingImpl(DataBindingComponent component, View view) {
        this(component, view, mapBindings(component, view, 24, null, viewIdIndexMap));
    }

    /**
     * Receives the array from mapBindings and casts each slot to the view type the superclass
     * expects.
     */
    private PersonalCodeSelectionBindingImpl(DataBindingComponent component, View view,
                                          Object[] bindings) {
        // 10 is the number of observed LiveData slots, local field ids 0 to 9, matching the
        // registrations in executeBindings and the cases in onFieldChange.
        super(component, view, 10
                , (AppCompatTextView) bindings[20]
                , (ConstraintLayout) bindings[18]
                , (AppCompatTextView) bindings[16]
                , (AppCompatTextView) bindings[15]
                , (AppCompatEditText) bindings[5]
                , (AppCompatEditText) bindings[1]
                , (LinearLayoutCompat) bindings[14]
                , (AppCompatEditText) bindings[4],
                (Guideline) bindings[23],
                (Guideline) bindings[22],
                (Guideline) bindings[21],
                (AppCompatTextView) bindings[13],
                (ImageView) bindings[9],
                (TextView) bindings[10],
                (ImageView) bindings[7],
                (TextView) bindings[8],
                (TextView) bindings[12],
                (ImageView) bindings[11],
                (ConstraintLayout) bindings[17]
                , (AppCompatTextView) bindings[19],
                (AppCompatEditText) bindings[2],
                (AppCompatEditText) bindings[6],
                (AppCompatEditText) bindings[3]);
        // Tags on bound views are cleared here because they were only needed for mapBindings to
        // find them.
        this.inputFour.setTag(null);
        this.inputFive.setTag(null);
        this.inputSix.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nextButton.setTag(null);
        this.infoIcon.setTag(null);
        this.infoText.setTag(null);
        this.logoIcon.setTag(null);
        this.labelOne.setTag(null);
        this.arrowLabel.setTag(null);
        this.arrowIcon.setTag(null);
        this.inputOne.setTag(null);
        this.inputTwo.setTag(null);
        this.inputThree.setTag(null);
        // Lets the binding be found again from its root view.
        setRootTag(view);
        // Sets the full-rebind bit so the first executeBindings pass fills every view and installs
        // the text watchers.
        invalidateAll();
    }

    /**
     * Replaces any pending bits with 0x800 alone. That bit is part of every section mask, so the
     * next pass runs all sections, including the watcher setup.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x800L;
        }
        requestRebind();
    }

    /**
     * Any nonzero bit, including a recorded branch bit, counts as pending work.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets bit 0x400, which is part of every section mask. A new view model therefore makes every
     * LiveData be looked up, re-registered and re-read.
     */
    @Override
    public void setViewModel(@Nullable PersonalCodeSelectionViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x400L;
        }
        // 5 is the same variable id that setVariable accepts for the view model.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Takes a snapshot of the dirty bits and clears them under the lock, so a LiveData that emits
     * while views are being updated sets fresh bits for the next pass instead of being lost. Each
     * section mask is 0xc00 plus one field bit. For example, an edit in part 4 sets only 0x2: the
     * outer 0xfff test passes, 0xc02 matches, and every other mask gives zero, so only inputFour
     * is recomputed and written.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Read once per pass so every section works with the same view model, even if setViewModel
        // runs at the same time.
        PersonalCodeSelectionViewModel viewModel = this.viewModel;

        LiveData<Boolean> formValidData = null;
        Boolean noTripleRepeatValue = null;
        MutableLiveData<String> part4Data = null;
        MutableLiveData<Boolean> hasDigitAndLetterData = null;
        MutableLiveData<String> partData = null;
        String part1 = null;

        MutableLiveData<Boolean> noTripleRepeatData = null;
        Boolean formValidValue = null;
        MutableLiveData<String> otherPartData = null;

        Boolean noSequentialDigitsValue = null;
        Boolean hasDigitAndLetterValue = null;
        MutableLiveData<Boolean> noSequentialDigitsData = null;

        Drawable inputTwoBackground = null;
        Drawable inputOneBackground = null;
        Drawable inputFourBackground = null;
        Drawable inputFiveBackground = null;
        Drawable inputSixBackground = null;
        String part4 = null;

        Drawable infoIconDrawable = null;
        int infoTextColor = 0;
        Drawable logoIconDrawable = null;
        int labelOneColor = 0;
        String part6 = null;

        Drawable inputThreeBackground = null;
        int arrowLabelColor = 0;
        Drawable arrowIconDrawable = null;
        String part5 = null;

        String part3 = null;
        String part2 = null;

        boolean hasDigitAndLetter = false;
        boolean noTripleRepeat = false;
        boolean formValid = false;
        boolean noSequentialDigits = false;


        // 0xfff covers the ten field bits together with the view-model and full-rebind bits. When
        // none of them is set, every value below keeps its null, false or 0 default.
        if ((dirtyFlags & 0xfffL) != 0) {
            if ((dirtyFlags & 0xc01L) != 0) {
                if (viewModel != null) {
                    partData = viewModel.getPersonalCodePart1();
                }
                // Registers slot 0 to observe this LiveData and replaces any earlier registration.
                // Passing null, when there is no view model, drops the old observation. Updates
                // reach onFieldChange only while a lifecycle owner is set on the binding.
                updateLiveDataRegistration(0, partData);

                if (partData != null) {
                    part1 = partData.getValue();
                }

                // TextUtils.isEmpty is true for both null and "". A part that has no value yet
                // therefore counts as empty and shows the gray box.
                boolean part1Empty = TextUtils.isEmpty(part1);
                if ((dirtyFlags & 0xc01L) != 0) {
                    if (part1Empty) {
                        dirtyFlags |= 0x2000000L;
                    } else {
                        dirtyFlags |= 0x1000000L;
                    }
                }
                // Example: part 1 holding "A" gives a non-empty result and the blue_box
                // background, and clearing it gives gray_box. The same rule is repeated for the
                // other five boxes.
                inputOneBackground = part1Empty ? AppCompatResources.getDrawable(inputOne.getContext(), R.drawable.gray_box) : AppCompatResources.getDrawable(inputOne.getContext(), R.drawable.blue_box);

            }
            // Mask 0xc02 ties inputFour to field bit 0x2.
            if ((dirtyFlags & 0xc02L) != 0) {
                if (viewModel != null) {
                    part4Data = viewModel.getPersonalCodePart4();
                }
                // Slot 1 is for part 4, so the slot numbers do not follow the order of the boxes;
                // onFieldChange uses the same numbering.
                updateLiveDataRegistration(1, part4Data);

                if (part4Data != null) {
                    part4 = part4Data.getValue();
                }

                boolean part4Empty = TextUtils.isEmpty(part4);
                if ((dirtyFlags & 0xc02L) != 0) {
                    if (part4Empty) {
                        dirtyFlags |= 0x200000000L;
                    } else {
                        dirtyFlags |= 0x100000000L;
                    }
                }
                inputFourBackground = part4Empty ? AppCompatResources.getDrawable(inputFour.getContext(), R.drawable.gray_box) : AppCompatResources.getDrawable(inputFour.getContext(), R.drawable.blue_box);
            }
            if ((dirtyFlags & 0xc04L) != 0) {
                if (viewModel != null) {
                    hasDigitAndLetterData = viewModel.getHasDigitAndLetter();
                }
                updateLiveDataRegistration(2, hasDigitAndLetterData);

                if (hasDigitAndLetterData != null) {
                    hasDigitAndLetterValue = hasDigitAndLetterData.getValue();
                }

                // safeUnbox turns a null Boolean into false. A rule flag that has not been
                // computed yet therefore shows as unmet: black label and gray dot.
                hasDigitAndLetter = safeUnbox(hasDigitAndLetterValue);
                if ((dirtyFlags & 0xc04L) != 0) {
                    if (hasDigitAndLetter) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;

                    }
                    if (hasDigitAndLetter) {
                        dirtyFlags |= 0x20000000L;
                    } else {
                        dirtyFlags |= 0x10000000L;

                    }
                }

                // getColorFromResource resolves the colour id through the label's context into an
                // int, which is applied later with setTextColor.
                infoTextColor = ViewDataBinding.getColorFromResource(infoText, hasDigitAndLetter ? R.color.green_validate : R.color.customBlack);
                infoIconDrawable = hasDigitAndLetter ? AppCompatResources.getDrawable(infoIcon.getContext(), R.drawable.check_green) : AppCompatResources.getDrawable(infoIcon.getContext(), R.drawable.dot_gray);

            }
            if ((dirtyFlags & 0xc08L) != 0) {
                if (viewModel != null) {
                    noTripleRepeatData = viewModel.getNoTripleRepeat();
                }
                updateLiveDataRegistration(3, noTripleRepeatData);

                if (noTripleRepeatData != null) {
                    noTripleRepeatValue = noTripleRepeatData.getValue();
                }

                // Same unmet/met display as the digit-and-letter rule, but for labelOne and
                // logoIcon, driven by slot 3.
                noTripleRepeat = safeUnbox(noTripleRepeatValue);
                if ((dirtyFlags & 0xc08L) != 0) {
                    if (noTripleRepeat) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;

                    }
                    if (noTripleRepeat) {
                        dirtyFlags |= 0x200000L;
                    } else {
                        dirtyFlags |= 0x100000L;

                    }
                }

                labelOneColor = ViewDataBinding.getColorFromResource(labelOne, noTripleRepeat ? R.color.green_validate : R.color.customBlack);
                logoIconDrawable = noTripleRepeat ? AppCompatResources.getDrawable(logoIcon.getContext(), R.drawable.check_green) : AppCompatResources.getDrawable(logoIcon.getContext(), R.drawable.dot_gray);

            }
            // Mask 0xc10 ties inputSix to field bit 0x10. The local LiveData variable is reused
            // by later sections, but its value is read here before it is overwritten.
            if ((dirtyFlags & 0xc10L) != 0) {
                if (viewModel != null) {
                    otherPartData = viewModel.getPersonalCodePart6();
                }
                updateLiveDataRegistration(4, otherPartData);

                if (otherPartData != null) {
                    part6 = otherPartData.getValue();
                }

                boolean part6Empty = TextUtils.isEmpty(part6);
                if ((dirtyFlags & 0xc10L) != 0) {
                    if (part6Empty) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                inputSixBackground = part6Empty ? AppCompatResources.getDrawable(inputSix.getContext(), R.drawable.gray_box) : AppCompatResources.getDrawable(inputSix.getContext(), R.drawable.blue_box);
            }
            if ((dirtyFlags & 0xc20L) != 0) {
                if (viewModel != null) {
                    formValidData = viewModel.getFormValid();
                }
                // formValid takes its value only from this LiveData and is not derived here from
                // the rule flags or the parts.
                updateLiveDataRegistration(5, formValidData);


                if (formValidData != null) {
                    formValidValue = formValidData.getValue();
                }

                // A null value unboxes to false, so the Next button stays disabled until the view
                // model reports that the form is valid.
                formValid = safeUnbox(formValidValue);
            }
            // Mask 0xc40 ties inputFive to field bit 0x40.
            if ((dirtyFlags & 0xc40L) != 0) {
                if (viewModel != null) {
                    otherPartData = viewModel.getPersonalCodePart5();
                }
                updateLiveDataRegistration(6, otherPartData);


                if (otherPartData != null) {
                    part5 = otherPartData.getValue();
                }

                boolean part5Empty = TextUtils.isEmpty(part5);
                if ((dirtyFlags & 0xc40L) != 0) {
                    if (part5Empty) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                inputFiveBackground = part5Empty ? AppCompatResources.getDrawable(inputFive.getContext(), R.drawable.gray_box) : AppCompatResources.getDrawable(inputFive.getContext(), R.drawable.blue_box);

            }
            if ((dirtyFlags & 0xc80L) != 0) {
                if (viewModel != null) {
                    partData = viewModel.getPersonalCodePart3();
                }
                updateLiveDataRegistration(7, partData);

                if (partData != null) {
                    part3 = partData.getValue();
                }

                boolean part3Empty = TextUtils.isEmpty(part3);
                if ((dirtyFlags & 0xc80L) != 0) {
                    if (part3Empty) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                inputThreeBackground = part3Empty ? AppCompatResources.getDrawable(inputThree.getContext(), R.drawable.gray_box) : AppCompatResources.getDrawable(inputThree.getContext(), R.drawable.blue_box);

            }
            // 0xd00 is 0xc00 plus field bit 0x100, the no-sequential-digits flag in slot 8.
            if ((dirtyFlags & 0xd00L) != 0) {
                if (viewModel != null) {
                    noSequentialDigitsData = viewModel.getNoSequentialDigits();
                }
                updateLiveDataRegistration(8, noSequentialDigitsData);

                if (noSequentialDigitsData != null) {
                    noSequentialDigitsValue = noSequentialDigitsData.getValue();
                }

                noSequentialDigits = safeUnbox(noSequentialDigitsValue);
                if ((dirtyFlags & 0xd00L) != 0) {
                    if (noSequentialDigits) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;

                    }
                    if (noSequentialDigits) {
                        dirtyFlags |= 0x800000000L;
                    } else {
                        dirtyFlags |= 0x400000000L;

                    }
                }
                arrowLabelColor = ViewDataBinding.getColorFromResource(arrowLabel, noSequentialDigits ? R.color.green_validate : R.color.customBlack);
                arrowIconDrawable = noSequentialDigits ? AppCompatResources.getDrawable(arrowIcon.getContext(), R.drawable.check_green) : AppCompatResources.getDrawable(arrowIcon.getContext(), R.drawable.dot_gray);
            }
            // 0xe00 is 0xc00 plus field bit 0x200, part 2 in slot 9.
            if ((dirtyFlags & 0xe00L) != 0) {
                if (viewModel != null) {
                    otherPartData = viewModel.getPersonalCodePart2();
                }
                updateLiveDataRegistration(9, otherPartData);

                if (otherPartData != null) {
                    part2 = otherPartData.getValue();
                }

                boolean part2Empty = TextUtils.isEmpty(part2);
                if ((dirtyFlags & 0xe00L) != 0) {
                    if (part2Empty) {
                        dirtyFlags |= 0x80000000L;
                    } else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
                inputTwoBackground = part2Empty ? AppCompatResources.getDrawable(inputTwo.getContext(), R.drawable.gray_box) : AppCompatResources.getDrawable(inputTwo.getContext(), R.drawable.blue_box);
            }
        }

        // The writes below reuse the same masks as the compute sections, so a view is touched only
        // when its inputs were recomputed in this pass.
        if ((dirtyFlags & 0xc02L) != 0) {

            ViewBindingAdapter.setBackground(this.inputFour, inputFourBackground);
            TextViewBindingAdapter.setText(this.inputFour, part4);

        }
        // Only a full rebind installs the watchers. A new view model alone does not reinstall
        // them, because the listeners read the viewModel field at the time of each edit.
        if ((dirtyFlags & 0x800L) != 0) {

            // The first three nulls leave out before-change, on-change and after-change callbacks,
            // so only the inverse listener is called on each edit.
            TextViewBindingAdapter.setTextWatcher(this.inputFour, null, null, null, inputFourListener);
            TextViewBindingAdapter.setTextWatcher(this.inputFive, null, null, null, inputFiveListener);
            TextViewBindingAdapter.setTextWatcher(this.inputSix, null, null, null, inputSixListener);
            TextViewBindingAdapter.setTextWatcher(this.inputOne, null, null, null, inputOneListener);
            TextViewBindingAdapter.setTextWatcher(this.inputTwo, null, null, null, inputTwoListener);
            TextViewBindingAdapter.setTextWatcher(this.inputThree, null, null, null, inputThreeListener);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

            ViewBindingAdapter.setBackground(this.inputFive, inputFiveBackground);
            TextViewBindingAdapter.setText(this.inputFive, part5);
        }
        if ((dirtyFlags & 0xc10L) != 0) {

            ViewBindingAdapter.setBackground(this.inputSix, inputSixBackground);
            TextViewBindingAdapter.setText(this.inputSix, part6);
        }
        if ((dirtyFlags & 0xc20L) != 0) {

            // Disabled when formValid is false, which includes the case of a null or missing
            // LiveData.
            this.nextButton.setEnabled(formValid);
        }
        if ((dirtyFlags & 0xc04L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.infoIcon, infoIconDrawable);
            this.infoText.setTextColor(infoTextColor);
        }
        if ((dirtyFlags & 0xc08L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.logoIcon, logoIconDrawable);
            this.labelOne.setTextColor(labelOneColor);
        }
        if ((dirtyFlags & 0xd00L) != 0) {

            this.arrowLabel.setTextColor(arrowLabelColor);
            ImageViewBindingAdapter.setImageDrawable(this.arrowIcon, arrowIconDrawable);
        }
        // The box text is set after the watchers in the same pass. On the first full pass this
        // write can fire the new listener, which only writes back the value that was just read.
        if ((dirtyFlags & 0xc01L) != 0) {

            ViewBindingAdapter.setBackground(this.inputOne, inputOneBackground);
            TextViewBindingAdapter.setText(this.inputOne, part1);
        }
        if ((dirtyFlags & 0xe00L) != 0) {

            ViewBindingAdapter.setBackground(this.inputTwo, inputTwoBackground);
            TextViewBindingAdapter.setText(this.inputTwo, part2);
        }
        if ((dirtyFlags & 0xc80L) != 0) {

            ViewBindingAdapter.setBackground(this.inputThree, inputThreeBackground);
            TextViewBindingAdapter.setText(this.inputThree, part3);
        }

    }

    /**
     * Called by the superclass when an observed object reports a change. localFieldId is the slot
     * given to updateLiveDataRegistration, and the return value says whether a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case casts to the LiveData type registered in that slot. An unknown slot returns
        // false and schedules nothing.
        switch (localFieldId) {
            case 0:
                return onInputOneChanged(((MutableLiveData<String>) object), fieldId);
            case 1:
                return onInputFourChanged(((MutableLiveData<String>) object), fieldId);
            case 2:
                return onInfoValidChanged(((MutableLiveData<Boolean>) object), fieldId);
            case 3:
                return onLabelOneValidChanged(((MutableLiveData<Boolean>) object), fieldId);
            case 4:
                return onInputSixChanged(((MutableLiveData<String>) object), fieldId);
            case 5:
                return onNextEnabledChanged(((MediatorLiveData<Boolean>) object), fieldId);
            case 6:
                return onInputFiveChanged(((MutableLiveData<String>) object), fieldId);
            case 7:
                return onInputThreeChanged(((MutableLiveData<String>) object), fieldId);
            case 8:
                return onArrowLabelValidChanged(((MutableLiveData<Boolean>) object), fieldId);
            case 9:
                return onInputTwoChanged(((MutableLiveData<String>) object), fieldId);
        }
        return false;
    }

    /**
     * Field id 0 means the observed LiveData emitted a value. Setting bit 0x1 re-runs the
     * inputOne section. Returning true asks for a rebind.
     */
    private boolean onInputOneChanged(MutableLiveData<String> viewModelInputOne, int fieldId) {
        // Any other field id is ignored without marking anything dirty.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets 0x2 for inputFour.
     */
    private boolean onInputFourChanged(MutableLiveData<String> viewModelInputFour, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 2, the digit-and-letter flag: sets 0x4 so the infoIcon and infoText section runs again.
     */
    private boolean onInfoValidChanged(MutableLiveData<Boolean> viewModelInfoValid, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 3, the no-triple-repeat flag: sets 0x8 so the logoIcon and labelOne section runs again.
     */
    private boolean onLabelOneValidChanged(MutableLiveData<Boolean> viewModelLabelOneValid, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets 0x10 for inputSix.
     */
    private boolean onInputSixChanged(MutableLiveData<String> viewModelInputSix, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 5, form validity: sets 0x20 so only the Next button's enabled state is refreshed.
     */
    private boolean onNextEnabledChanged(MediatorLiveData<Boolean> viewModelNextEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets 0x40 for inputFive.
     */
    private boolean onInputFiveChanged(MutableLiveData<String> viewModelInputFive, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 7, part 3: sets 0x80 so inputThree's text and background are refreshed.
     */
    private boolean onInputThreeChanged(MutableLiveData<String> viewModelInputThree, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 8, the no-sequential-digits flag: sets 0x100 so the arrowIcon and arrowLabel section
     * runs again.
     */
    private boolean onArrowLabelValidChanged(MutableLiveData<Boolean> viewModelArrowLabelValid, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 9, part 2: sets 0x200 so inputTwo's text and background are refreshed.
     */
    private boolean onInputTwoChanged(MutableLiveData<String> viewModelInputTwo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Generic setter used by code that knows only the variable id. It returns false for any id
     * this layout does not declare.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 5 is accepted. A variable of another type passed with this id fails in the cast.
        if (5 == variableId) {
            setViewModel((PersonalCodeSelectionViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}
