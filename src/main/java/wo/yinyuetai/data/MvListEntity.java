package wo.yinyuetai.data;

/**
 * 
 * @ClassName: MvListEntity
 * @Description: MV列表（地区MV、搜索结果）：和艺人MV列表一样的videos和totalCount，没有艺人
 */
public class MvListEntity extends ArtistEntity {

}
