/*
 * Grouped list item built on SectionEntity: header rows carry a title and a PlantInfo, and content
 * rows wrap one RepairInfo.
 */
package hence.matrix.library.bean

import com.chad.library.adapter.base.entity.SectionEntity

class DeviceRepairSectionInfo : SectionEntity<RepairInfo> {
    /**
     * Only the header constructor sets this, so reading it on a content row throws an
     * uninitialized lateinit exception.
     */
    lateinit var mPlantInfo: PlantInfo

    constructor(isHeader: Boolean, header: String?, plantInfo: PlantInfo) : super(isHeader, header) {
        this.mPlantInfo = plantInfo
    }

    constructor(t: RepairInfo) : super(t)
}
